package com.mivorio.dev245803.app276390;

/**
 * The owner of a PlaylistRanker.
 */
interface RankingHost {
}
