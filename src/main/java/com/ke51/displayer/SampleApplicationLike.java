/*
 * Tinker application delegate that builds itself from the host Application and launch state,
 * adding nothing to DefaultApplicationLike.
 */
package com.ke51.displayer;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * The Tinker delegate that App names by string; TinkerApplication creates it by reflection.
 */
public class SampleApplicationLike extends DefaultApplicationLike {

    /**
     * The parameter list has to match the one Tinker's reflective construction looks up, so it
     * can't be changed on its own.
     */
    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime,
                                 Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }
}
