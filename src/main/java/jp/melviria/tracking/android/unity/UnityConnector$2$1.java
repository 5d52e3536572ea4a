package jp.melviria.tracking.android.unity;

/**
 * Runs the blocking relaunch apart from UnityConnector$2, so its sendTrack is not delayed.
 */
class UnityConnector$2$1
  implements Runnable
{
  final UnityConnector$2 task;

  UnityConnector$2$1(UnityConnector$2 task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    // Takes the activity from the enclosing task.
    UnityConnector.relaunchUnityPlayer(this.task.activity);
  }
}
