/*
 * Builds, once at class load, a table that turns each ReverbPreset's ordinal into a fixed case
 * number from 1 to 10, following declaration order.
 */
package com.dalravik.recording;

// Ordinal lookup table for switches over AudioProcessor.ReverbPreset
class ReverbSwitchMap {

    /**
     * The table is indexed by ordinal, and each value is the case label for that preset, so
     * kNoReverb at ordinal 0 holds 1 and kForest at ordinal 9 holds 10.
     */
    final static int[] $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset;

    static {
        // Sized to the enum's current count, so slots for constants not set below stay 0, a value
        // no case uses.
        $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset = new int[AudioProcessor.ReverbPreset.values().length];

        // Each store has its own catch, so a constant missing at run time leaves its slot at 0
        // while the other presets still load.
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kNoReverb.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kRecordingStudio.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kKTVRoom.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kConcert.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kMusicHall.ordinal()] = 5;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kUnderWater.ordinal()] = 6;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kHanger.ordinal()] = 7;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kStoneCorridor.ordinal()] = 8;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kCave.ordinal()] = 9;
        } catch (NoSuchFieldError localNoSuchFieldError9) {
        }
        try {
            $SwitchMap$com$audio$recording$AudioProcessor$ReverbPreset[AudioProcessor.ReverbPreset.kForest.ordinal()] = 10;
        } catch (NoSuchFieldError localNoSuchFieldError10) {
        }
    }
}
