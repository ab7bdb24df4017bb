package app.bridge;

// Called by LocationUpdates once a fix is accurate enough; LocationFinishTask completes.
public interface LocationCompletion {
    void complete();
}
