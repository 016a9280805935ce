package com.android.internal.telephony;

interface IEmulatorCheck {
    boolean isEmulator();
    void kill();
}
