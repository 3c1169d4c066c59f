/*
 * Makes the audit table prefix and suffix labels searchable in settings, pointing both to the
 * Hibernate Envers page by its ID and display name.
 */
package com.intellij.liquibase.orm.config.search;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle;
import com.intellij.liquibase.orm.gui.settings.db.HibernateEnversConfigurable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HibernateEnversConfigurableOptionContributor extends SearchableOptionContributor {

    @Override
    public void processOptions(final @NotNull SearchableOptionProcessor processor) {
        List<String> options = List.of(
                LiquibaseResourceBundle.message("audit.table.prefix"),
                LiquibaseResourceBundle.message("audit.table.suffix")
        );
        for (String option : options) {
            // Each label is both the search text and the hit, with no path and with stemming
            // turned off.
            processor.addOptions(option,
                    null,
                    option,
                    HibernateEnversConfigurable.Companion.getID(),
                    HibernateEnversConfigurable.Companion.getDISPLAY_NAME(),
                    false);
        }
    }

}
