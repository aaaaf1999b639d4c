package com.solsatra.android.ANMP.GloftAQHM.S320x240;

final class ReloadTask implements Runnable
{
    @Override
    public final void run() {
        // dataReady is false while reloading. If reloadData throws, it stays false.
        Engine320x240.dataReady = false;
        Engine320x240.reloadData();
        Engine320x240.dataReady = true;
    }
}
