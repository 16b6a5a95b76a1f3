/*
 * Press-and-hold button that records audio through a pluggable RecordStrategy while a dialog shows
 * the input level. A press readies and starts the recorder and spawns a timer thread, which
 * samples amplitude on each tick and posts to recordHandler so the dialog image changes on the
 * handler's thread. Sliding up more than 50 px marks the take as cancelled, and sliding back to
 * less than 20 px up restores it. On release the state flag ends the timer loop and the recorder
 * stops; the file is then deleted if the take was cancelled or too short, or else handed to the
 * RecordListener. setAudioRecord must be called before touches, or no recording starts.
 */
package ren.ebang.ui.common.button;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ren.ebang.R;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class RecordButton extends Button {

    private Context mContext;
    private RecordListener listener;
    // Without a recorder, a press only shows the dialog and sets no recording state, and the
    // release then does nothing.
    private RecordStrategy audioRecorder;
    // Created on the first showVoiceDialog call and reused afterwards; dialogImg and
    // dialogTextView point into this dialog.
    private Dialog recordDialog;
    private ImageView dialogImg;
    private TextView dialogTextView;
    private Thread recordThread;

    private static final int RECORD_OFF = 0;
    private static final int RECORD_ON = 1;
    // Written on the UI thread and polled by the timer thread's loop; RECORD_ON both keeps that
    // loop running and stops a second press from restarting a take in progress.
    private int recordState = 0;

    // Compared with recordTime on release; anything shorter is deleted and a warning toast is
    // shown.
    private static final int MIN_RECORD_TIME = 1;
    // Grows by 0.2 after each 100 ms sleep, so reaching MIN_RECORD_TIME of 1 takes five ticks;
    // each timer run resets it to zero first.
    private float recordTime = 0.0f;
    // Latest amplitude from the recorder, written by the timer thread and read by setDialogImage.
    private double voiceValue = 0.0;
    // Y of the initial press, the baseline for measuring the slide-to-cancel distance.
    private float downY;
    private boolean isCanceled = false;
    private String audioPath = null;
    // Set on the first successful take; nothing in this class sets it back to false.
    private boolean completed = false;

    public interface RecordListener {
        void recordEnd(String filePath);
    }

    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        // Idle label; the same text is restored after every release that ends a recording.
        setText("按住 说话");
    }

    /**
     * 设置录音机实现类
     */
    public void setAudioRecord(RecordStrategy record) {
        audioRecorder = record;
    }

    /**
     * 设置录音监听
     *
     * @param listener
     */
    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * 显示录音对话框
     *
     * @param flag 0:录音, 1:取消录音
     */
    private void showVoiceDialog(int flag) {
        // Built lazily once, so the views are looked up a single time and later calls only restyle
        // and re-show the same dialog.
        if (recordDialog == null) {
            recordDialog = new Dialog(mContext, R.style.Dialogstyle);
            recordDialog.setContentView(R.layout.dlg_record);
            dialogImg = (ImageView) this.recordDialog.findViewById(R.id.record_dialog_img);
            dialogTextView = (TextView) this.recordDialog.findViewById(R.id.record_dialog_txt);
        }

        // Flag 1 shows the cancel icon and hints; any other value, including 0, shows the
        // recording hints and resets the image to the quietest frame.
        switch (flag) {
            case 1:
                dialogImg.setImageResource(R.drawable.btn_record_cancel);
                dialogTextView.setText("松开手指可取消录音");
                setText("松开手指 取消录音");
                break;
            default:
                dialogImg.setImageResource(R.drawable.icon_record_animate_01);
                dialogTextView.setText("向上滑动可取消录音");
                setText("松开手指 完成录音");
                break;
        }
        dialogTextView.setTextSize(14);
        recordDialog.show();
    }

    /**
     * 显示toast
     *
     * @param toastText
     */
    private void showWarnToast(String toastText) {
        Toast toast = new Toast(mContext);
        View warnView = LayoutInflater.from(mContext).inflate(R.layout.dlg_toast_warn, null);
        toast.setView(warnView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 录音时间计时器
     */
    private void callRecordTimeThread() {
        // A fresh thread per recording; the previous one has already left its loop, because that
        // loop exits once recordState is no longer RECORD_ON.
        recordThread = new Thread(recordTimer);
        recordThread.start();
    }

    // Runs on the thread from callRecordTimeThread until ACTION_UP or ACTION_CANCEL sets
    // RECORD_OFF. While cancelled it keeps counting time but stops sampling amplitude and
    // updating the image.
    private Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            recordTime = 0.0f;
            while (recordState == RECORD_ON) {
                try {
                    // The interrupt from the release handler cuts this sleep short; the exception
                    // is caught, and the loop condition then sees RECORD_OFF and exits.
                    Thread.sleep(100);
                    recordTime += 0.2;
                    if (!isCanceled) {
                        voiceValue = audioRecorder.getAmplitude();
                        // The message content is ignored; any message simply makes the handler
                        // redraw from the shared voiceValue.
                        recordHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            setDialogImage();
        }
    };

    /**
     * 改变录音状态图片
     */
    private void setDialogImage() {
        // Maps amplitude bands onto 14 frames: for example, 1500 lies between 1400 and 1600 and
        // shows frame 05, anything under 600 shows frame 01, and anything over 12000 shows frame
        // 14.
        if (voiceValue < 600.0) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_01);
        } else if (voiceValue > 600.0 && voiceValue < 1000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_02);
        } else if (voiceValue > 1000.0 && voiceValue < 1200) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_03);
        } else if (voiceValue > 1200.0 && voiceValue < 1400) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_04);
        } else if (voiceValue > 1400.0 && voiceValue < 1600) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_05);
        } else if (voiceValue > 1600.0 && voiceValue < 1800) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_06);
        } else if (voiceValue > 1800.0 && voiceValue < 2000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_07);
        } else if (voiceValue > 2000.0 && voiceValue < 3000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_08);
        } else if (voiceValue > 3000.0 && voiceValue < 4000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_09);
        } else if (voiceValue > 4000.0 && voiceValue < 6000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_10);
        } else if (voiceValue > 6000.0 && voiceValue < 8000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_11);
        } else if (voiceValue > 8000.0 && voiceValue < 10000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_12);
        } else if (voiceValue > 10000.0 && voiceValue < 12000) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_13);
        } else if (voiceValue > 12000.0) {
            dialogImg.setImageResource(R.drawable.icon_record_animate_14);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press while already recording is ignored, so only one timer thread runs at a
                // time.
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    downY = event.getY();
                    if (audioRecorder != null) {
                        // ready is called before start, and recordState is set before the thread
                        // starts so that its loop does not exit at once.
                        audioRecorder.ready();
                        recordState = RECORD_ON;
                        audioRecorder.start();
                        callRecordTimeThread();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // For example, a press at y=300 that moves to 240 (60 px up) cancels, and the take
                // stays cancelled until the finger is back below 280 (less than 20 px up); between
                // 20 and 50 px up the state is unchanged.
                if (downY - moveY > 50) {
                    isCanceled = true;
                    showVoiceDialog(1);
                }
                if (downY - moveY < 20) {
                    isCanceled = false;
                    showVoiceDialog(0);
                }
            }
            break;
            // A gesture a parent view takes over ends like a release, and its recording is
            // discarded as a cancelled one.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (recordState == RECORD_ON) {
                    // Clearing the flag first makes the timer loop exit once the interrupt wakes
                    // it.
                    recordState = RECORD_OFF;
                    if (recordDialog.isShowing()) {
                        recordDialog.dismiss();
                    }
                    audioRecorder.stop();
                    recordThread.interrupt();
                    // Reset so that no stale level carries over into the next take.
                    voiceValue = 0.0;
                    if (isCanceled || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        audioRecorder.deleteOldFile();
                    } else if (recordTime < MIN_RECORD_TIME) {
                        showWarnToast("时间太短  录音失败");
                        audioRecorder.deleteOldFile();
                    } else {
                        completed = true;
                        // Stored for callers of getPath and isCompleted even when no listener is
                        // registered.
                        audioPath = audioRecorder.getFilePath();
                        if (listener != null) {
                            listener.recordEnd(audioRecorder.getFilePath());
                            System.out.println(audioRecorder.getFilePath());
                        }
                    }
                    isCanceled = false;
                    setText("按住 说话");
                }
            }
            break;
            default:
                break;
        }

        // Consuming every event, including those ignored above, keeps MOVE and UP events coming to
        // this view after DOWN.
        return true;
    }

    // Path of the last completed take; null until one completes, and later cancelled or short
    // takes do not clear it.
    public String getPath() {
        return audioPath;
    }

    public boolean isCompleted() {
        return completed;
    }

    // Counter of the latest recording, in recordTime units.
    public float getTime() {
        return recordTime;
    }

}
