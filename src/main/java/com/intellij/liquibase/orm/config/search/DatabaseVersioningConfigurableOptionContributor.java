/*
 * Feeds the settings search with the labels of the database versioning page, such as the naming
 * strategies, identifier length, index for foreign keys and primary key constraint. Typing any of
 * these labels then finds that page. Each label is taken from the resource bundle and registered
 * under the page's ID and display name.
 */
package com.intellij.liquibase.orm.config.search;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle;
import com.intellij.liquibase.orm.gui.settings.db.DatabaseVersioningConfigurable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DatabaseVersioningConfigurableOptionContributor extends SearchableOptionContributor {

    @Override
    public void processOptions(final @NotNull SearchableOptionProcessor processor) {
        // The labels come from the resource bundle, so search matches their localized text rather
        // than the keys.
        List<String> options = List.of(
                LiquibaseResourceBundle.message("physical.naming.strategy"),
                LiquibaseResourceBundle.message("sequence.naming.strategy"),
                LiquibaseResourceBundle.message("sequence.naming.strategy.comment"),
                LiquibaseResourceBundle.message("max.db.identifier.length"),
                LiquibaseResourceBundle.message("create.index.for.fk"),
                LiquibaseResourceBundle.message("primary.key.constraint")
        );
        for (String option : options) {
            // The label serves as both the search text and the hit shown, with no path. The final
            // false turns off stemming, so words are matched as written.
            processor.addOptions(option,
                    null,
                    option,
                    DatabaseVersioningConfigurable.Companion.getID(),
                    DatabaseVersioningConfigurable.Companion.getDISPLAY_NAME(),
                    false);
        }
    }

}
