package ad.lifecycle;

/** An activity's lifecycle step. */
public enum LifecycleEvent {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, SAVE_INSTANCE_STATE, DESTROYED
}
