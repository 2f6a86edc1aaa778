/*
 * The base for the three layout bindings, which only look up views. It reports no variables, no
 * pending work and no field changes, so the library never has bindings to run.
 */
package kr.co.obvatec.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Written by hand where the data binding generator's output would stand (no build here generates
 * binding classes). The bound layouts hold views only, no variables or expressions, so there is
 * nothing to execute.
 */
abstract class ViewsBinding extends ViewDataBinding {

    ViewsBinding(DataBindingComponent bindingComponent, View root) {
        // 0 means no observable fields are tracked. setRootTag tags the root with this binding, so
        // DataBindingUtil.getBinding can find it from the view.
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // false tells the caller that no variable id is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
