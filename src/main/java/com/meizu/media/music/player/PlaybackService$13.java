/*
 * Runnable that, when run, calls adjustStreamVolume on the service's AudioManager for stream 3
 * with the captured value and no flags.
 */
package com.meizu.media.music.player;

class PlaybackService$13
  implements Runnable
{
  final PlaybackService playbackService;
  final int volume;

  PlaybackService$13(PlaybackService paramPlaybackService, int paramInt)
  {
    this.playbackService = paramPlaybackService;
    this.volume = paramInt;
  }

  @Override
  public void run()
  {
    this.playbackService.mAudioManager.adjustStreamVolume(3, this.volume, 0);
  }
}
