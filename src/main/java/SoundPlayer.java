/*
 * Wraps a single MMAPI Player that loads a whole sound file into memory and loops it. play
 * replaces any current player and leaves the new one prefetched but silent until start is called.
 * setVolume and setLoopCount act on the current player, so they must follow play to affect it.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
  private Player player;
  private VolumeControl volumeControl;
  private byte volume = 100;

  // 按扩展名创建播放器，支持 .mid、.wav、.amr
  public final void play(String path) {
    try {
      // The old player is stopped and freed before loading, so at most one player is held at a
      // time.
      if (this.player != null) {
        stop();
        release();
      }
      // 读取数据
      byte[] data;
      if (Config.usePack) {
        data = PackReader.read(path, Config.packName);
      } else {
        data = Draw.readResource(path);
      }
      // Missing data returns with player left null, so the later calls do nothing.
      if (data == null) {
        return;
      }
      ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
      if (path.toLowerCase().endsWith(".mid")) {
        this.player = Manager.createPlayer(inputStream, "audio/midi");
      } else if (path.toLowerCase().endsWith(".wav")) {
        this.player = Manager.createPlayer(inputStream, "audio/x-wav");
      } else if (path.toLowerCase().endsWith(".amr")) {
        this.player = Manager.createPlayer(inputStream, "audio/amr");
      }
      this.player.realize();
      // Per MMAPI, -1 loops indefinitely; setLoopCount can change this before start.
      this.player.setLoopCount(-1);
      this.player.prefetch();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (MediaException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void setLoopCount(int count) {
    if (this.player != null) {
      this.player.setLoopCount(count);
    }
  }

  public final void setVolume(int volume) {
    // The level is stored even when there is no player, but play does not reapply it to a new
    // player.
    this.volume = (byte)volume;
    if (this.player != null) {
      this.volumeControl = ((VolumeControl)this.player.getControl("VolumeControl"));
    }
    if (this.volumeControl != null) {
      this.volumeControl.setLevel(this.volume);
    }
  }

  public final void start() {
    if (this.player != null) {
      try {
        this.player.start();
      } catch (MediaException e) {
        e.printStackTrace();
      }
    }
  }

  public final void stop() {
    if (this.player != null) {
      try {
        this.player.stop();
      } catch (MediaException e) {
        e.printStackTrace();
      }
    }
  }

  public final void release() {
    if (this.player != null)
    {
      // deallocate frees the prefetched resources; close is skipped when Config.keepPlayerOpen is
      // set, but the reference is dropped either way.
      this.player.deallocate();
      if (!Config.keepPlayerOpen) {
        this.player.close();
      }
      this.player = null;
    }
    // The collection and the short pause run on every call, even when there is no player.
    System.gc();
    try {
      Thread.sleep(20L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
