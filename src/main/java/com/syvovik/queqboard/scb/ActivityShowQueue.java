/*
 * Shows the queue board. onCreate chooses a horizontal or vertical layout from GlobalVar's screen
 * setting, draws any queue list already saved, then connects the queue socket. Each socket
 * callback is posted to the UI thread. List statuses redraw from SavedInstance.map, and the
 * announce status starts a new Sound for the saved announcement. onDestroy stops any playing sound
 * and disconnects the socket.
 */
package com.syvovik.queqboard.scb;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovik.queqboard.adapter.WaitingQueueAdapter;
import com.syvovik.queqboard.item.ItemLastQueue;
import com.syvovik.queqboard.item.ItemQueue;
import com.syvovik.queqboard.model.M_Announce;
import com.syvovik.queqboard.model.P_Show_Queues;
import com.syvovik.queqboard.services.CallWebSocketService;
import com.syvovik.queqboard.services.Constant;
import com.syvovik.queqboard.services.GlobalVar;
import com.syvovik.queqboard.services.SavedInstance;
import com.syvovik.queqboard.services.Sound;

/**
 * The board of version A: the called queues as tiles and the latest called ones as a list
 * (vertical, "1") or a row (horizontal, "2"), filled from the queue socket; an announced queue
 * number blinks while Sound plays it.
 */
public class ActivityShowQueue extends Activity {
    /** The queue number blinking now; Sound stops the blink when it finishes this one. */
    public String queueNumberSound = "";
    private LinearLayout layoutQueue;
    private ListView lvLastQueue;
    private LinearLayout layoutLastQueue;
    private TextView tvCurrentQueue;
    private Sound sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only for its effect, before the GlobalVar getters below are read; its return
        // value is not used.
        GlobalVar.getInstance(this);
        // Only "2" picks the horizontal layout; any other value, null included, gives the vertical
        // one.
        setContentView("2".equals(GlobalVar.getConfigScreen()) ? R.layout.activity_show_queue_horizontal : R.layout.activity_show_queue_vertical);
        layoutQueue = findViewById(R.id.layoutQueue);
        // findViewById returns null when the chosen layout lacks the view. showQueues uses
        // lvLastQueue when it exists and layoutLastQueue otherwise.
        lvLastQueue = findViewById(R.id.lvLastQueue);
        layoutLastQueue = findViewById(R.id.layoutLastQueue);
        tvCurrentQueue = findViewById(R.id.tvCurrentQueue);
        ((TextView) findViewById(R.id.tvLocation)).setText(GlobalVar.getLocationName());

        // Draws from a list saved by an earlier socket message, if there is one, so the board is
        // filled before the next message arrives.
        showQueues();
        // The body changes views, so it is posted with runOnUiThread. The success flag is ignored
        // here.
        CallWebSocketService.callWebSocket(this, (success, status) -> runOnUiThread(() -> {
            if (status == Constant.STATUS_BLANK || status == Constant.STATUS_SHOW_QUEUES) {
                showQueues();
            } else if (status == Constant.STATUS_ANNOUNCE) {
                announce((M_Announce) SavedInstance.map.get("KEY_ANNOUNCE_QUEUE"));
            }
        }));
    }

    private void showQueues() {
        P_Show_Queues board = (P_Show_Queues) SavedInstance.map.get("KEY_BOARD_QUEUELIST");
        // With nothing saved yet, the board keeps its current views.
        if (board == null) return;
        // Clearing before re-adding makes each update replace the tiles instead of appending to
        // them.
        layoutQueue.removeAllViews();
        if (board.getQueue_called_list() != null) {
            for (P_Show_Queues.QueueCalled queue : board.getQueue_called_list()) {
                ItemQueue item = new ItemQueue(this);
                item.setContent(queue);
                // Width 0 with weight 1 gives each tile an equal share of the row: with three
                // queues, each takes a third.
                layoutQueue.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // Without a latest list, the earlier one stays on screen.
        if (board.getQueue_latest_called_list() == null) return;
        if (lvLastQueue != null) {
            // A new adapter is set on every update rather than refreshing the old one.
            lvLastQueue.setAdapter(new WaitingQueueAdapter(this, board.getQueue_latest_called_list()));
        } else {
            layoutLastQueue.removeAllViews();
            for (P_Show_Queues.QueueCalled queue : board.getQueue_latest_called_list()) {
                ItemLastQueue item = new ItemLastQueue(this);
                item.setContent(queue, "");
                layoutLastQueue.addView(item);
            }
        }
    }

    private void announce(M_Announce announce) {
        // A sound still playing is stopped first, so a newer announcement cuts off the older one.
        if (sound != null && Sound.isPlay()) sound.stop();
        sound = new Sound(this, announce);
        sound.setStopListener(complete -> { });
        sound.play();
    }

    public void startBlink(String queueNumber) {
        queueNumberSound = queueNumber;
        tvCurrentQueue.setText(queueNumber);
        Animation blink = new AlphaAnimation(0f, 1f);
        // With 500 ms per fade, REVERSE and INFINITE, the number fades in and out once a second
        // until stopBlink clears the animation.
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        tvCurrentQueue.startAnimation(blink);
    }

    public void stopBlink() {
        // Removing the animation leaves the last number shown at full opacity.
        tvCurrentQueue.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cuts off any announcement still playing when the screen goes.
        if (sound != null && Sound.isPlay()) sound.stop();
        CallWebSocketService.disconnectSocket(this);
    }
}
