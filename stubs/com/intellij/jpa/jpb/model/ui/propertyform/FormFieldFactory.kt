// Stand-in for the IDE host: makes the field component of one bean property for a property form.
package com.intellij.jpa.jpb.model.ui.propertyform

import javax.swing.JComponent

interface FormFieldFactory<T> {

    suspend fun createComponentAsync(presentationModel: FormPresentationModel<T>,
                                     propertyId: String): JComponentWrapper<out JComponent?>? =
        createComponent(presentationModel, propertyId)

    fun createComponent(presentationModel: FormPresentationModel<T>, propertyId: String): JComponentWrapper<out JComponent?>? =
        null
}
