package com.mivorio.dev245803.app276390;

/**
 * Why a playlist moves on: a user request (MANUAL) or the end of a track (AUTO). Only AUTO keeps
 * repeating one track.
 */
enum AdvanceType {
    /**
     * AudioService sends NEXT intents as MANUAL and track completions as AUTO.
     */
    MANUAL, AUTO
}
