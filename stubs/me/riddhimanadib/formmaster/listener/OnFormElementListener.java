/* Stand-in for the FormMaster library (see helper.FormBuildHelper): what a form tells its owner. */
package me.riddhimanadib.formmaster.listener;

import me.riddhimanadib.formmaster.model.FormElement;

public interface OnFormElementListener {
    void onValueChanged(FormElement formElement);

    void onClickListener(FormElement formElement);
}
