/*
 * Shows a title row followed by a list of string choices passed in the launching Intent, and
 * returns the picked choice's zero-based index. onCreate reads the title and choices, wires the
 * cancel button and the list click handler, and attaches ChoiceAdapter only when there is at least
 * one choice. The adapter and the click handler both treat list row 0 as the title, so row n maps
 * to choice n-1. Cancelling returns RESULT_CANCELED with no data.
 */
package com.lannoza.bmy.base.library.activity.choice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoza.bmy.base.library.R;
import com.lannoza.bmy.base.library.activity.BaseFragmentActivity;
import com.lannoza.bmy.base.library.utils.LangUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 选择Activity
 */
public class ChoiceActivity extends BaseFragmentActivity {
    public static final String CHOICES = "choices";
    /**
     * Key of the int extra in the result Intent that holds the chosen index into the choices list.
     */
    public static final String RESULT = "idx";
    public static final String TITLE = "title";

    private final String TAG = "ChoiceActivity";
    private ListView choiceList;

    private List<String> mchoices;
    private String mtitle;
    private TextView cancel;
    /**
     * -1 selects the built-in default color; any other value is looked up as a color resource id,
     * and the same rule applies to choiceColor.
     */
    private int titleColor = -1;
    private int choiceColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bmy_choice);

        Intent intent = getIntent();
        mtitle = intent.getStringExtra(TITLE);
        try {
            // Choices may be sent either as a String ArrayList or as a String array under the same
            // key. The list form is tried first, and any failure leaves mchoices unset so the
            // array form below is used.
            mchoices = intent.getStringArrayListExtra(CHOICES);
        } catch (Exception e) {
        }
        if (LangUtils.isEmpty(mchoices) && intent.getStringArrayExtra(CHOICES) != null)
            mchoices = Arrays.asList(intent.getStringArrayExtra(CHOICES));

        cancel = (TextView) findViewById(R.id.bmy_cancel_choice);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        choiceList = (ListView) findViewById(R.id.bmy_choice_list);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 第0项是标题，不可选择
                if (position != 0) {
                    Intent intent = new Intent();
                    // Shifts past the title row: with choices A, B, C, a tap on row 2 returns 1,
                    // meaning B.
                    intent.putExtra(RESULT, position - 1);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // With no choices no adapter is set, so the list stays blank and only cancel closes the
        // screen.
        if (!LangUtils.isEmpty(mchoices)) {
            ChoiceAdapter adapter = new ChoiceAdapter();
            choiceList.setAdapter(adapter);
        }

        overridePendingTransition(R.anim.bmy_slide_in_bottom,
                R.anim.bmy_slide_out_bottom);

    }

    class ChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one row for the title, so three choices give a count of 4.
            return LangUtils.isEmpty(mchoices) ? 0 : mchoices.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mchoices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view; the item layout's root must be a
            // TextView for the cast below.
            if (LangUtils.isEmpty(convertView)) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.bmy_choice_item, parent, false);
            }
            TextView choiceItem = (TextView) convertView;

            if (position == 0) {
                choiceItem.setTextSize(16);//设置字体大小
                choiceItem.setTextColor(titleColor == -1 ? Color.parseColor("#9c9a9a") : getResources().getColor(titleColor));//设置TextView列表项的颜色
                choiceItem.setText(mtitle);//设置TextView列表项的内容
            } else {
                choiceItem.setTextColor(choiceColor == -1 ? Color.parseColor("#0b61c1") : getResources().getColor(choiceColor));//设置TextView列表项的颜色
                choiceItem.setText(mchoices.get(position - 1));
            }

            return convertView;
        }
    }

}
