/*
 * Shows a notification settings screen as a form of three switches, and keeps each switch in step
 * with a stored preference and the OneSignal push SDK. onCreateView inflates the layout, builds
 * the form helper around its RecyclerView with a listener, then fills the form through initForm,
 * which reads the saved booleans for each switch's starting state. When a switch changes, the
 * listener writes the new value back under the same preference key and forwards it to OneSignal,
 * so the next visit shows the stored state.
 */
package io.lorrovan.firenews.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.onesignal.OneSignal;

import io.lorrovan.firenews.App;
import io.lorrovan.firenews.R;

import java.util.ArrayList;
import java.util.List;

import me.riddhimanadib.formmaster.helper.FormBuildHelper;
import me.riddhimanadib.formmaster.listener.OnFormElementListener;
import me.riddhimanadib.formmaster.model.FormElement;
import me.riddhimanadib.formmaster.model.FormHeader;
import me.riddhimanadib.formmaster.model.FormObject;

public class UserSettings extends FragmentBase {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment UserSettings.
     */
    public static UserSettings newInstance() {
        UserSettings fragment = new UserSettings();
        return fragment;
    }

    public UserSettings() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Created in onCreateView. initForm dereferences it, so initForm may only run after the helper
     * exists.
     */
    private FormBuildHelper formBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires fragment_form's root to be a LinearLayout, and the form is drawn into
        // its child with id recyclerView.
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_form, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        formBuilder = new FormBuildHelper(getActivity(), recyclerView, new OnFormElementListener() {
            @Override
            public void onValueChanged(FormElement formElement) {

                // Keys are compared without case against those set in initForm, and a key matching
                // none of the three branches is ignored. Each branch stores the preference that
                // initForm reads back, so renaming one side alone would break the round trip.
                if (formElement.getKey().equalsIgnoreCase("notifi")) {
                    App.setBoolean("notification", formElement.isChecked());
                    // Turning this switch off unsubscribes the device from pushes, while the sound
                    // and vibrate values stay stored as they were.
                    OneSignal.setSubscription(formElement.isChecked());
                } else if (formElement.getKey().equalsIgnoreCase("sound")) {
                    OneSignal.enableSound(formElement.isChecked());
                    App.setBoolean("notification_sounds", formElement.isChecked());
                } else if (formElement.getKey().equalsIgnoreCase("vibrate")) {
                    OneSignal.enableVibrate(formElement.isChecked());
                    App.setBoolean("notification_vibrate", formElement.isChecked());
                }

            }

            @Override
            public void onClickListener(FormElement formElement) {

            }
        });

        initForm();

        return rootView;

    }

    public void initForm() {

        List<FormObject> formObjects = new ArrayList<>();

        formObjects.add(new FormHeader().setTitle(getString(R.string.notifications_settings)));

        // Each switch's initial checked state comes from the same preference key that its listener
        // branch writes.
        formObjects.add(new FormElement().setKey("notifi").setType(FormElement.TYPE_SWITCH)
                .setTitle(getString(R.string.notifications_run)).setChecked(App.getBoolean("notification")));

        formObjects.add(new FormElement().setKey("sound").setType(FormElement.TYPE_SWITCH)
                .setTitle(getString(R.string.notifications_sound)).setChecked(App.getBoolean("notification_sounds")));

        formObjects.add(new FormElement().setKey("vibrate").setType(FormElement.TYPE_SWITCH)
                .setTitle(getString(R.string.notifications_vibrate)).setChecked(App.getBoolean("notification_vibrate")));

        // refreshView redraws the list once all elements are added.
        formBuilder.addFormElements(formObjects);
        formBuilder.refreshView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
