// Stand-in for the IDE host: a two-column form of captioned fields for the properties of a bean.
package com.intellij.jpa.jpb.model.ui.propertyform

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

open class SimplePropertyForm<T>(project: Project, private val fieldFactory: FormFieldFactory<T>) :
    JPanel(MigLayout(LC().insets("0").fillX().wrapAfter(2).hideMode(3), AC().grow(0f, 0).grow(100f, 1))) {

    private var presentationModel: FormPresentationModel<T>? = null
    private var captions: Map<String, String> = emptyMap()
    private val fields = mutableMapOf<String, JComponent>()
    private val labels = mutableMapOf<String, JLabel>()

    /**
     * Builds one row per caption, in the map's order, with the component the factory makes for that property, then
     * hands the properties' values to the listeners the factory registered.
     */
    suspend fun setBeanDataSourceAndCaptionsAsync(bean: T, captions: Map<String, String>) {
        val model = FormPresentationModel(bean)
        val components = captions.keys.map { it to fieldFactory.createComponentAsync(model, it) }
        withContext(Dispatchers.EDT) {
            presentationModel = model
            this@SimplePropertyForm.captions = captions
            @Suppress("UNCHECKED_CAST")
            components.forEach { (id, wrapper) -> attachField(id, wrapper as JComponentWrapper<JComponent?>?) }
            model.fireInitialValues()
        }
    }

    open fun attachField(propertyId: String?, field: JComponentWrapper<JComponent?>?) {
        val component = field?.component ?: return
        val label = JLabel(captions[propertyId])
        // a hidden field hides its caption, also where the field is shown or hidden directly
        label.isVisible = component.isVisible
        component.addComponentListener(object : ComponentAdapter() {
            override fun componentShown(e: ComponentEvent) { label.isVisible = true }
            override fun componentHidden(e: ComponentEvent) { label.isVisible = false }
        })
        add(label, if (field.isWithComment) CC().alignY("top") else CC())
        add(component, CC().growX())
        propertyId ?: return
        fields[propertyId] = component
        labels[propertyId] = label
    }

    fun triggerCommit() {
        presentationModel?.triggerCommit()
    }

    fun setVisibleField(propertyId: String, visible: Boolean) {
        fields[propertyId]?.isVisible = visible
        labels[propertyId]?.isVisible = visible
    }

    fun setEnabledField(propertyId: String, enabled: Boolean) {
        fields[propertyId]?.isEnabled = enabled
        labels[propertyId]?.isEnabled = enabled
    }

    fun getField(propertyId: String): JComponent? = fields[propertyId]
}
