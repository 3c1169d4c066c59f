/*
 * Shows the ChangeLogModel.SaveType values as a group of choices bound to a form value model.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.component.EnumGroupField
import com.intellij.jpa.jpb.model.ui.propertyform.FormValueModel

class SaveTypeField(valueModel: FormValueModel) :
        EnumGroupField<ChangeLogModel.SaveType?>(ChangeLogModel.SaveType::class.java, valueModel)
