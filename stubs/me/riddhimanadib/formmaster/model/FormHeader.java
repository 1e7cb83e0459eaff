/* Stand-in for the FormMaster library (see helper.FormBuildHelper): a section title. */
package me.riddhimanadib.formmaster.model;

public class FormHeader extends FormObject {

    public FormHeader setTitle(String title) {
        this.title = title;
        return this;
    }
}
