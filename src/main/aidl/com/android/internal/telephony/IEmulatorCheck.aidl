// Interface of the emulator-check binder that ECService serves; Debian's aidl makes its Java at build time.
package com.android.internal.telephony;

interface IEmulatorCheck {
    boolean isEmulator();
    void kill();
}
