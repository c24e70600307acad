/*
 * Fragment for the real-time location screen. Its init builds one DataPicker per call and shows it
 * whenever the time_space_click view is tapped, and getInstance hands out one shared instance that
 * is created lazily.
 */
package com.zalvodex.app.Feature.RealTimeLocation;

import android.os.Bundle;
import android.view.View;

import com.zalvodex.app.Feature.View.DataPicker;
import com.zalvodex.app.R;
import com.oreooo.library.MvpBase.BaseFragment;

import java.util.Date;

public class RealTimeLocationFragment extends BaseFragment {
    /**
     * The holder class is loaded only on the first getInstance call, so the shared fragment is
     * created then, and the JVM's class initialization makes that creation happen once even across
     * threads.
     */
    private static class RealTimeLocationFragmentHolder {
        private static RealTimeLocationFragment Instance = new RealTimeLocationFragment();
    }

    public static RealTimeLocationFragment getInstance() {
        return RealTimeLocationFragmentHolder.Instance;
    }

    @Override
    public void init(View root, Bundle savedInstanceState) {
        DataPicker timeSpacePicker = new DataPicker(getActivity(), new DataPicker.ResultHandler() {
            @Override
            public void handle(Date time) {

            }
        }, 1.0, 10.0, 1.0);
        root.findViewById(R.id.time_space_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSpacePicker.show();
            }
        });

    }

    @Override
    public int setContentView() {
        return R.layout.fragment_real_time_location;
    }
}
