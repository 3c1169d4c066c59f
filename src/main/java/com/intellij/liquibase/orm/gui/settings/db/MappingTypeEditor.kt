/*
 * Modal dialog that edits one MappingType in place, pairing a Java type with an SQL type and a
 * type-parameter choice. The Java type is typed into an editor combo box backed by a PSI type code
 * fragment, so the text is parsed as a real Java type. SQL type suggestions come from the data
 * type manager for the database's DBMS. Validation parses the Java type before anything is
 * accepted, and commit then writes all three values into the MappingType passed in.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.ide.highlighter.JavaFileType
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.core.util.TypeVisibilityChecker
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.ui.getSelectedItemTyped
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseDataTypeManager
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.EditorComboBox
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent

/**
 * The mappingType passed in is changed directly by commit, so callers see the edits on the same
 * object rather than on a copy.
 */
class MappingTypeEditor(project: Project, private val databaseInfo: DatabaseInfo, val mappingType: MappingType) : HDialogWrapper(project) {
    private var typeCodeFragment: PsiTypeCodeFragment
    private var javaTypeField: EditorComboBox
    private var sqlTypeField: TextFieldWithAutoCompletionWithPopupButton
    private var typeParameterField: ComboBox<MappingType.SqlTypeParameter>

    init {
        // The fragment is created empty here; the combo box below edits the fragment's own
        // document, so the fragment's parsed type follows what the user types.
        typeCodeFragment = JavaCodeFragmentFactory.getInstance(project).createTypeCodeFragment("", null, true, 1)
        sqlTypeField = TextFieldWithAutoCompletionWithPopupButton(project)
        typeParameterField = ComboBox<MappingType.SqlTypeParameter>(
            MappingType.SqlTypeParameter.entries.toTypedArray()
        )

        typeCodeFragment.setVisibilityChecker(TypeVisibilityChecker())
        val documentManager = PsiDocumentManager.getInstance(project)
        // The document is fetched under a read action, and the `!!` makes construction fail with
        // an exception if the fragment has no document.
        val document = ReadAction.compute<Document, Throwable> {
            documentManager.getDocument(
                typeCodeFragment
            )!!
        }
        // Binding the combo box to this document is what lets commit and doValidate read the type
        // from typeCodeFragment rather than from plain text.
        javaTypeField = EditorComboBox(document, project, JavaFileType.INSTANCE)
        // Suggest non-primitive basic types, with the current class on top
        val historyList = Datatypes.BasicDatatype.values()
                .filter { !it.isPrimitive }.map { it.fqn }.toMutableList()
        val javaClassValue = mappingType.javaClass
        // Removing before re-inserting keeps the current class from appearing twice; if it is
        // java.lang.String and that is in the list, it moves from its old slot to index 0.
        historyList.remove(javaClassValue)
        historyList.add(0, javaClassValue)
        javaTypeField.setHistory(historyList.toTypedArray())
        // A missing SQL type shows as an empty field, which doValidate then rejects as required.
        val sqlType = mappingType.sqlType ?: ""
        sqlTypeField.text = sqlType
        updateSqlAutoCompletionItems()
        typeParameterField.selectedItem = mappingType.sqlTypeParameter
        title = LiquibaseResourceBundle.message("mapping.type.editor")
        // DialogWrapper.init builds the panel through createCenterPanel, so it must run after
        // every field above has been assigned.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return javaTypeField
    }

    override fun createCenterPanel(): JComponent? {
        return FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.message("java.type") + ":", javaTypeField)
            .addLabeledComponent(LiquibaseResourceBundle.message("target.type") + ":", sqlTypeField)
            .addLabeledComponent(LiquibaseResourceBundle.message("type.parameters") + ":", typeParameterField)
            .getPanel()
    }

    private fun updateSqlAutoCompletionItems() {
        val dbmsId = databaseInfo.dbmsId
        // With no DBMS id there is nothing to look up, so the suggestions are cleared instead of
        // being left stale.
        if (dbmsId.isNullOrEmpty()) {
            sqlTypeField.setAutoCompletionItems(listOf())
            return
        }
        // If no known DbType has this id, dbType stays null and null is passed on to
        // getAllDbTargetTypes.
        val dbType: DbType? = DbType.allTypes(true).firstOrNull {
            it.id == databaseInfo.dbmsId
        }
        val allDataTypes: Set<String> = LiquibaseDataTypeManager.getInstance(project)
            .getAllDbTargetTypes(dbType)
        sqlTypeField.setAutoCompletionItems(allDataTypes)
    }

    override fun commit() {
        // The document is committed first so the fragment's PSI matches the latest typed text;
        // without this, getType could return the type from before the user's last edit.
        PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.getDocument())
        // getType throws IncorrectTypeException on unparsable text, which doValidate catches
        // first, so commit relies on validation having passed.
        mappingType.javaClass = typeCodeFragment.getType().getCanonicalText()
        mappingType.sqlType = sqlTypeField.text
        mappingType.sqlTypeParameter = typeParameterField.getSelectedItemTyped<MappingType.SqlTypeParameter>()
    }

    /**
     * Fields are checked in display order, and only the first empty one, or a Java type that is not
     * one, is reported.
     */
    override fun doValidate(): ValidationInfo? {
        val javaTypeText = javaTypeField.text
        if (javaTypeText.isNullOrEmpty()) {
            return ValidationInfo(
                JpaModelBundle.message(
                    "field.required",
                    LiquibaseResourceBundle.message("java.type")
                ), javaTypeField
        )
        }
        try {
            // Committing and calling getType here is done only to see whether it throws; the
            // parsed type itself is discarded.
            PsiDocumentManager.getInstance(project).commitDocument(javaTypeField.getDocument())
            typeCodeFragment.getType()
        } catch (e: PsiTypeCodeFragment.IncorrectTypeException) {
            return ValidationInfo(LiquibaseResourceBundle.message("incorrect.java.type"), javaTypeField)
        }
        // Unlike the Java type check, this reads the inner field's text and uses isEmpty, so
        // whitespace-only input passes.
        val sqlValue = sqlTypeField.field.text
        if (sqlValue.isEmpty()) {
            return ValidationInfo(
                JpaModelBundle.message(
                    "field.required",
                    LiquibaseResourceBundle.message("target.type")
                ), sqlTypeField
        )
        }
        if (typeParameterField.selectedItem == null) {
            return ValidationInfo(
                JpaModelBundle.message(
                    "field.required",
                    LiquibaseResourceBundle.message("type.parameters")
                ), typeParameterField
        )
        }
        return super.doValidate()
    }
}
