/* Stand-in for the FormMaster library, which no registry here serves (see helper.FormBuildHelper): one row of a form. */
package me.riddhimanadib.formmaster.model;

public class FormObject {

    protected String title;

    public String getTitle() {
        return title;
    }
}
