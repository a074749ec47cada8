package com.mivorio.dev245803.app276390;

/**
 * The owner of a AppRanker.
 */
interface RankingHost {
}
