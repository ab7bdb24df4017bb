package app.bridge;

import online.mitcros.app.MainActivity;

// The work PageTask posts; kind 11 takes a fresh location fix after sign-in.
public final class LocationRefreshTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public LocationRefreshTask(int kind, MainActivity mainActivity) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11:
                this.activity.refreshLocation(true);
                return;
            default:
                return;
        }
    }
}
