/*
 * Confirmation dialog for deleting a message. The caller sets the item's position and type with
 * setPosition before the user taps delete. The tap passes those two values and mainType to App's
 * delete listener, then closes the dialog.
 */
package com.dravinex.dialoguemaker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dravinex.dialoguemaker.App;
import com.dravinex.dialoguemaker.R;

public class DeleteDialog extends Dialog {
    private int position;
    private int type;
    private Button delete;
    public static final int NEW = 0;
    public static final int RANDOM = 1;
    /**
     * Stays 0 unless the three-argument constructor is used, and is passed to the listener
     * unchanged.
     */
    private int mainType;

    public DeleteDialog(Context context) {
        super(context);
        init();
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public DeleteDialog(Context context, int theme, int mainType) {
        super(context, theme);
        this.mainType = mainType;
        init();
    }

    private void init() {
        setContentView(R.layout.chat_delete_dialog);
        setCanceledOnTouchOutside(true);

        delete = (Button) findViewById(R.id.chat_delete_dialog_btn);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App.MessageDeleteListener listener = App.getApp().getDeleteListener();
                if (listener != null) {
                    // With no listener registered, a tap only dismisses the dialog.
                    listener.onDelete(position, type, mainType);
                }
                dismiss();
            }
        });
    }

    /**
     * Must be called before the delete button is tapped, or both values are still 0 (or left over
     * from an earlier call).
     */
    public void setPosition(int position, int type) {
        this.position = position;
        this.type = type;
    }

}
