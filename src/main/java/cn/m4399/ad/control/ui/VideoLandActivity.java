/*
 * Hosts a NormalVideoPlayer in a translucent window, passing the ad material and archetype from
 * its intent through as fragment arguments under the same keys. Back presses go to the first
 * attached fragment first. The activity's default handling runs only when that fragment does not
 * consume the press.
 */
package cn.m4399.ad.control.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.support.ResourceHelper;

public class VideoLandActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(ResourceHelper.getLayout("m4399ad_activity_video_main"));

        addVideoFragment();
    }

    private void addVideoFragment() {
        Bundle bundle = new Bundle();
        // These two keys match what NormalVideoPlayer reads; a missing extra makes it report a
        // data error and finish.
        bundle.putSerializable("ad_material", getIntent().getSerializableExtra("ad_material"));
        bundle.putSerializable("ad_archetype", getIntent().getSerializableExtra("ad_archetype"));

        Fragment player = new NormalVideoPlayer();

        player.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(ResourceHelper.getId("m4399ad_id_activity_video_main"), player)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Takes the first fragment in the manager's list.
        Fragment fragment = getSupportFragmentManager().getFragments().get(0);

        // A true result means the fragment consumed the press, e.g. a non-closable ad.
        if (fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }
}
