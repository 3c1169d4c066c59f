/*
 * Makes the general Liquibase settings page findable from the settings search. It registers the
 * caption of every unique main database type. It also registers labels for the version, changeset
 * author and file type, changelog templates, primary and secondary changelog locations, and
 * database types. All of them are registered under the Liquibase page ID and display name.
 */
package com.intellij.liquibase.orm.config.search;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle;
import com.intellij.liquibase.orm.gui.settings.db.LiquibaseConfigurable;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LiquibaseConfigurableOptionContributor extends SearchableOptionContributor {

    @Override
    public void processOptions(final @NotNull SearchableOptionProcessor processor) {
        // The database type captions are copied into a new ArrayList so the fixed labels can be
        // appended after them; the captions are registered first.
        final List<String> options = new ArrayList<>(ContainerUtil.map(DbType.getUniqueMainTypes(), DbType::getCaption));
        options.addAll(List.of(
                LiquibaseResourceBundle.message("liquibase.version"),
                LiquibaseResourceBundle.message("changeSet.author"),
                LiquibaseResourceBundle.message("changeSet.fileType"),
                LiquibaseResourceBundle.message("liquibase.changelog.templates"),
                LiquibaseResourceBundle.message("primary.changelog.dir"),
                LiquibaseResourceBundle.message("primary.changelog.name"),
                LiquibaseResourceBundle.message("secondary.changelog.dir"),
                LiquibaseResourceBundle.message("secondary.changelog.name"),
                LiquibaseResourceBundle.message("liquibase.db.types")
        ));
        for (String option : options) {
            // Searching for a database type caption therefore leads to this page as well as to the
            // type mappings page, which registers the same captions.
            processor.addOptions(option,
                    null,
                    option,
                    LiquibaseConfigurable.Companion.getID(),
                    LiquibaseConfigurable.Companion.getDISPLAY_NAME(),
                    false);
        }
    }

}
