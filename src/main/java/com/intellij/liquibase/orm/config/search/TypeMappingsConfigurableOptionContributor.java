/*
 * Registers search entries for the type mappings settings page: the caption of each unique main
 * database type plus the mapping column labels. Searching for a database name or a mapping term
 * then leads to that page.
 */
package com.intellij.liquibase.orm.config.search;

import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle;
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle;
import com.intellij.liquibase.orm.gui.settings.db.TypeMappingsConfigurable;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TypeMappingsConfigurableOptionContributor extends SearchableOptionContributor {

    @Override
    public void processOptions(final @NotNull SearchableOptionProcessor processor) {
        final List<String> options = new ArrayList<>(ContainerUtil.map(DbType.getUniqueMainTypes(), DbType::getCaption));
        // The mapping types label comes from the JPA model bundle, and the other three come from
        // the Liquibase bundle.
        options.addAll(List.of(
                JpaModelBundle.message("mapping.types"),
                LiquibaseResourceBundle.message("java.type"),
                LiquibaseResourceBundle.message("target.type"),
                LiquibaseResourceBundle.message("type.parameters")
        ));
        for (String option : options) {
            // All entries share the page's ID and display name, with no path and with stemming
            // turned off.
            processor.addOptions(option,
                    null,
                    option,
                    TypeMappingsConfigurable.Companion.getID(),
                    TypeMappingsConfigurable.Companion.getDISPLAY_NAME(),
                    false);
        }
    }

}
