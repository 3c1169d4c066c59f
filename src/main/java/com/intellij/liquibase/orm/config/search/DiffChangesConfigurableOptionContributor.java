/*
 * Registers the labels of the diff changes settings page with the settings search, so that each
 * one leads to that page. The labels cover exclusions, the changes location, danger level, context
 * and labels.
 */
package com.intellij.liquibase.orm.config.search;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle;
import com.intellij.liquibase.orm.gui.settings.db.DiffChangesConfigurable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DiffChangesConfigurableOptionContributor extends SearchableOptionContributor {

    @Override
    public void processOptions(final @NotNull SearchableOptionProcessor processor) {
        // Each label is resolved from the Liquibase resource bundle when options are processed.
        List<String> options = List.of(
                LiquibaseResourceBundle.message("exclude.from.liquibase.diff.generation"),
                LiquibaseResourceBundle.message("diff.changes.location"),
                LiquibaseResourceBundle.message("diff.danger.level"),
                LiquibaseResourceBundle.message("diff.context"),
                LiquibaseResourceBundle.message("diff.labels")
        );
        for (String option : options) {
            // Unlike the other pages, this display name is read from the bundle's title message
            // rather than from the configurable's companion.
            processor.addOptions(option,
                    null,
                    option,
                    DiffChangesConfigurable.Companion.getID(),
                    LiquibaseResourceBundle.message("diffChanges.configurable.title"),
                    false);
        }
    }

}
