package com.renmetor.launcher.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.altetro.live.data.OrderProgramData;
import com.ifacetv.browser.R;

/**
 * Reminder of a booked program: choice 0 goes to its channel, choice 1 ignores it. The listener
 * is told the choice with the booked channel's index and the booking.
 */
public class OrderDialog extends QspDialog {
    private int channelIndex;
    private OrderProgramData programData;
    private ChoiceListener choiceListener;

    public interface ChoiceListener {
        void onChoice(DialogInterface dialog, int which, int targetChannelIndex, OrderProgramData targetProgramData);
    }

    /** Told when the reminder closes; nothing to do by default. */
    public interface DismissListener extends DialogInterface.OnDismissListener {
        @Override
        default void onDismiss(DialogInterface dialog) {
        }
    }

    public OrderDialog(Context context, int theme) {
        super(context, theme);
        setPositiveButton(R.string.livetv_order_go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });
        setNegativeButton(R.string.livetv_order_ignore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
    }

    public void setOrder(int channelIndex, OrderProgramData programData) {
        this.channelIndex = channelIndex;
        this.programData = programData;
    }

    public void setOnChoiceListener(ChoiceListener listener) {
        this.choiceListener = listener;
    }

    private void choose(int which) {
        if (choiceListener != null) {
            choiceListener.onChoice(this, which, channelIndex, programData);
        } else {
            dismiss();
        }
    }
}
