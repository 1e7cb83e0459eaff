/* Stand-in for the FormMaster library (see helper.FormBuildHelper): a form field; type 14 is a switch. */
package me.riddhimanadib.formmaster.model;

public class FormElement extends FormObject {

    public static final int TYPE_SWITCH = 14;

    private String key;
    private int type;
    private boolean checked;

    public FormElement setKey(String key) {
        this.key = key;
        return this;
    }

    public FormElement setType(int type) {
        this.type = type;
        return this;
    }

    public FormElement setTitle(String title) {
        this.title = title;
        return this;
    }

    public FormElement setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }
}
