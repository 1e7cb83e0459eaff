/*
 * Stand-in for the FormMaster library, which no registry here serves: shows a form in a RecyclerView, a
 * header as a bold title and a switch element (type 14) as a switch that stores its state in the element
 * and tells the listener on every toggle; other elements show their title.
 */
package me.riddhimanadib.formmaster.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.riddhimanadib.formmaster.listener.OnFormElementListener;
import me.riddhimanadib.formmaster.model.FormElement;
import me.riddhimanadib.formmaster.model.FormHeader;
import me.riddhimanadib.formmaster.model.FormObject;

public class FormBuildHelper {

    private final List<FormObject> mElements = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public FormBuildHelper(final Context context, RecyclerView recyclerView, final OnFormElementListener listener) {
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                FormObject object = mElements.get(position);
                return object instanceof FormHeader ? 0 : ((FormElement) object).getType();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Switches are the only input here; FormMaster gives its text and number elements
                // editable fields, while this stub shows their title as plain text.
                TextView row = viewType == FormElement.TYPE_SWITCH ? new SwitchCompat(context) : new TextView(context);
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                if (viewType == 0) {
                    row.setTypeface(Typeface.DEFAULT_BOLD);
                }
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FormObject object = mElements.get(position);
                ((TextView) holder.itemView).setText(object.getTitle());
                if (holder.itemView instanceof SwitchCompat) {
                    final FormElement element = (FormElement) object;
                    SwitchCompat toggle = (SwitchCompat) holder.itemView;
                    toggle.setOnCheckedChangeListener(null);
                    toggle.setChecked(element.isChecked());
                    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean checked) {
                            element.setChecked(checked);
                            listener.onValueChanged(element);
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return mElements.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
    }

    public void addFormElements(List<FormObject> elements) {
        mElements.addAll(elements);
    }

    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }
}
