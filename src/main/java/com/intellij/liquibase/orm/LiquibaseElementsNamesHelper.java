/*
 * Builds database constraint names, such as foreign-key (FK) and unique (UC) names, from a table
 * name and its column names. It fits each name to the identifier length limit held by the
 * generation context. generateConstraintName joins the prefix, table, suffix and a condensed
 * column part. Only when the limit is positive and exceeded does it rebuild the name through
 * getShortName, which trims the longest parts one character at a time. processedAttrName condenses
 * the columns for both paths, and the project's index-case converter sets the final letter case.
 */
package com.intellij.liquibase.orm;

import com.google.common.base.Joiner;
import com.intellij.jpa.jpb.model.config.JpaPluginProjectConfig;
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.ForeignKeyModel;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiquibaseElementsNamesHelper {

    /**
     * Supplies the identifier length limit and the project whose settings choose the letter case;
     * both are read again on every name generation.
     */
    private final LiquibaseGenerationContext context;

    public LiquibaseElementsNamesHelper(final LiquibaseGenerationContext context) {
        this.context = context;
    }

    public String foreignKeyConstraintName(final String tableName,
                                           final List<String> columnNames,
                                           final EntityAttribute attribute) {
        // A name already set on the attribute's foreign key is returned as is, with no case
        // conversion or length limit; a null attribute, key or name falls back to a generated
        // name.
        return Optional.ofNullable(attribute).map(EntityAttribute::getForeignKey).map(ForeignKeyModel::getName)
                .orElseGet(() -> foreignKeyConstraintName(tableName, columnNames));
    }

    @NotNull
    public String foreignKeyConstraintName(final @NotNull String tableName, final Collection<String> columnNames) {
        return generateConstraintName("FK", tableName, "ON", columnNames);
    }

    @NotNull
    public String generateConstraintName(@Nullable String prefix,
                                         final @NotNull String tableName,
                                         @Nullable String suffix,
                                         final Collection<String> columnNames) {
        // Zero or a negative value turns length limiting off in the check below.
        int identifierMaxLength = this.context.getIdentifierMaxLength();
        String result = "";
        if (StringUtil.isNotEmpty(prefix)) {
            result += prefix + "_";
        }
        result += DbIdentifierHelper.convertToClearValidIdentifier(tableName);
        if (!columnNames.isEmpty()) {
            result += "_";
        }
        if (suffix != null) {
            result += suffix + "_";
        }
        // Example: prefix FK, table orders, suffix ON and the single column customer_id give
        // FK_orders_ON_customer, upper-cased to FK_ORDERS_ON_CUSTOMER, if the identifier helper
        // leaves those names unchanged.
        result += processedAttrName(columnNames);
        String rawName;
        // The full name is built first so that its length decides whether the shortening path is
        // needed.
        if (identifierMaxLength > 0 && identifierMaxLength < result.length()) {
            rawName = getShortName(prefix, tableName, suffix, columnNames).toUpperCase(Locale.ROOT);
        } else {
            rawName = result.toUpperCase(Locale.ROOT);
        }
        return JpaPluginProjectConfig.getState(this.context.getProject()).indexCase.getConverter().apply(rawName);
    }

    public String generateUniqueConstraintName(final String tableName, final LinkedHashSet<String> columnNames) {
        return generateConstraintName("UC", tableName, null, columnNames);
    }

    /**
     * Keeps the first acronymLength characters of each non-empty underscore-separated part, and
     * keeps shorter parts whole; with length 2, order_line_item gives ORLIIT.
     */
    public String getAcronym(final String name, final int acronymLength) {
        StringBuilder acronym = new StringBuilder();
        for (String part : name.split("_")) {
            if (!part.isEmpty()) {
                acronym.append(part.length() < acronymLength ? part : part.substring(0, acronymLength));
            }
        }
        return acronym.toString().toUpperCase(Locale.ROOT);
    }



    private String getShortName(@Nullable String prefix,
                                @Nullable String tableName,
                                @Nullable String suffix,
                                @NotNull Collection<String> columnNames) {
        // columnNames.isEmpty() throws NPE if columnNames is null
        List<String> nameElems = new ArrayList<>();
        // Underscores inside the prefix are dropped so that only the joining separators remain;
        // blank parts are left out.
        if (StringUtils.isNotBlank(prefix)) {nameElems.add(prefix.replace("_", ""));}
        if (StringUtils.isNotBlank(tableName)) {nameElems.add(tableName);}
        if (StringUtils.isNotBlank(suffix)) {nameElems.add(suffix);}
        if (!columnNames.isEmpty()) {nameElems.add(processedAttrName(columnNames));}

        int identifierMaxLength = this.context.getIdentifierMaxLength();

        // Underscores inside the parts are removed only while the name is still too long, as a
        // first saving before any letters are cut.
        if (isInvalidIdentifierName(nameElems, identifierMaxLength)) {
            for (int i = 0; i < nameElems.size(); i++) {
                String elemName = nameElems.get(i);
                if (elemName.contains("_")) {
                    nameElems.set(i, elemName.replace("_", ""));
                }
            }
        }

        // Each round removes one character from every part tied for the longest, so the parts
        // shrink evenly from the top. With limit 15, FK, ORDERS, ON, CUSTOMER (21 with separators)
        // becomes FK, ORDE, ON, CUST after four rounds, joined as FK_ORDE_ON_CUST.
        while (isInvalidIdentifierName(nameElems, identifierMaxLength)) {
            int maxLength = StreamEx.of(nameElems).map(String::length).max(Integer::compareTo).orElse(0);
            for (int i = 0; i < nameElems.size(); i++) {
                String elemName = nameElems.get(i);
                int currElemLength = elemName.length();
                if (currElemLength >= maxLength) {
                    nameElems.set(i, elemName.substring(0, currElemLength - 1));
                } else {
                    nameElems.set(i, elemName);
                }
            }
        }

        StringBuilder sb = new StringBuilder(Joiner.on("_").skipNulls().join(nameElems));
        if (sb.length() > identifierMaxLength) {
            sb.delete(identifierMaxLength, sb.length());
        }
        return sb.toString();
    }

    private boolean isInvalidIdentifierName(final List<String> nameElems, final int identifierMaxLength) {
        return shortNameLength(nameElems) > identifierMaxLength;
    }

    /**
     * Counts one separator for each gap between parts; an empty list yields -1.
     */
    private int shortNameLength(final List<String> nameElems) {
        int length = 0;
        for (String elem : nameElems) {
            length += elem.length() + 1;
        }
        return length - 1;
    }

    @NotNull
    private String processedAttrName(final Collection<String> columnNames) {
        if (columnNames.isEmpty()) {
            return "";
        }
        // Duplicates are dropped after conversion, so names that convert to the same identifier
        // count once and can take the single-column path.
        final Collection<String> validColumnNames = StreamEx.of(columnNames)
                .map(DbIdentifierHelper::convertToClearValidIdentifier)
                .nonNull()
                .distinct()
                .toList();
        if (validColumnNames.size() == 1) {
            String columnName = validColumnNames.iterator().next();
            int idx = columnName.lastIndexOf('_');
            // A trailing _ID, matched in any case, is cut at the last underscore, so customer_id
            // becomes customer.
            return StringUtil.endsWithIgnoreCase(columnName, "_ID") ? columnName.substring(0, idx) : columnName;
        }
        // Several columns become a two-letter acronym of every underscore part: first_name and
        // last_name give FINALANA.
        return getAcronym(StreamEx.of(validColumnNames).joining("_"), 2);
    }
}
