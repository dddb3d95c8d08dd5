// Stand-in for GSYVideoPlayer-exo2's Exo2PlayerManager (not served): keeps the seek parameters it is given.
package tv.danmaku.ijk.media.exo2;

import com.google.android.exoplayer2.SeekParameters;

public class Exo2PlayerManager {
    public SeekParameters seekParameters;

    public void setSeekParameter(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }
}
