/*
 * Radio button group with one button per sequence naming strategy value, each labelled with
 * localized text. The `when` covers null and every enum constant with no else branch, so adding a
 * constant breaks compilation until a label is added here. Null renders as an empty label.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.config.SequenceNamingStrategyEnum
import com.intellij.jpa.jpb.model.ui.component.EnumRadioButtonGroup
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle

internal class SequenceNamingStrategyRadioButtonGroup : EnumRadioButtonGroup<SequenceNamingStrategyEnum>(
    SequenceNamingStrategyEnum::class.java
) {
    override fun renderItem(item: SequenceNamingStrategyEnum?): String {
        return when (item) {
            null -> ""
            SequenceNamingStrategyEnum.AUTO_DETECT -> LiquibaseResourceBundle.message("sequence.naming.strategy.AUTO_DETECT")
            SequenceNamingStrategyEnum.SINGLE_SEQUENCE -> LiquibaseResourceBundle.message("sequence.naming.strategy.SINGLE_SEQUENCE")
            SequenceNamingStrategyEnum.SEQUENCE_PER_ENTITY -> LiquibaseResourceBundle.message("sequence.naming.strategy.SEQUENCE_PER_ENTITY")
        }
    }

}
