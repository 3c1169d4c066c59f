/*
 * Checks how Oracle column types map to Java class names through OracleReMappingSettings,
 * including a user mapping saved first through SaveMappingTypeDialog. The dialog is answered by
 * ticking the first cell of its only table and pressing OK, which keeps the varchar2-to-UUID row.
 * The settings are built only after that, and then each column type, with an optional size and
 * digit count, is mapped and compared by fully qualified name.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.model.dbtype.OracleType
import com.intellij.liquibase.orm.config.ReMappingType
import com.intellij.liquibase.orm.gui.SaveMappingTypeDialog
import com.intellij.liquibase.orm.mapping.OracleReMappingSettings
import com.intellij.ui.table.TableView
import liquibase.structure.core.Column
import liquibase.structure.core.DataType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class ReMappingJobTest : LiquibaseTestCase() {

    @Test
    fun `oracle column types give java types, a type the user saved first`() {
        answerDialogs({ dialog ->
            components<TableView<*>>(dialog.contentPanel).single().setValueAt(true, 0, 0)
            pressOk(dialog)
        })
        val saved = ReMappingType().apply { sqlType = "varchar2"; javaClass = "java.util.UUID" }
        // invokeAndWait returns only once show() has returned, so the mapping is saved before the
        // settings below are created.
        SwingUtilities.invokeAndWait { SaveMappingTypeDialog(project, listOf(saved), DbType.ORACLE.id).show() }

        val settings = OracleReMappingSettings(project, DbType.ORACLE as OracleType)
        fun javaType(type: String, size: Int? = null, digits: Int? = null) = settings.getJavaType(
            Column().setType(DataType(type).apply { columnSize = size; decimalDigits = digits }))?.fqn

        // Upper-case VARCHAR2 still matches the saved lower-case varchar2, so the SQL type match
        // ignores case.
        assertEquals("java.util.UUID", javaType("VARCHAR2", 20))
        assertEquals("java.lang.Boolean", javaType("NUMBER", 1, 0))
        assertEquals("java.math.BigDecimal", javaType("NUMBER", 10, 2))
        // Precision alone picks the integer class here: 4 gives Short, 9 gives Integer and no size
        // gives Long, while a scale of 2 gives BigDecimal.
        assertEquals("java.lang.Short", javaType("NUMBER", 4))
        assertEquals("java.lang.Integer", javaType("NUMBER", 9))
        assertEquals("java.lang.Long", javaType("NUMBER"))
        assertEquals("java.lang.Double", javaType("FLOAT", 126))
        assertEquals("java.lang.String", javaType("INTERVAL DAY(2) TO SECOND(6)"))
        assertEquals("java.time.OffsetDateTime", javaType("TIMESTAMP(6) WITH TIME ZONE"))
        assertEquals("java.math.BigDecimal", javaType("DECIMAL"))
        assertEquals("oracle.sql.BFILE", javaType("bfile"))
    }
}
