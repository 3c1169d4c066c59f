// Stand-in for the IDE host: references for a comma-separated list of column names of one table.
package com.intellij.jpa.jpb.model.reference.provider;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class TableColumnNamesReferenceProvider extends PsiReferenceProvider {
  public abstract String getTableName(PsiElement element);

  public abstract String getColumnNames(PsiElement element);

  public abstract PsiReference[] doGetReferencesByElement(PsiElement element, ProcessingContext context);

  @Override
  public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
    return doGetReferencesByElement(element, context);
  }

  /** One reference per name of the list, over that name's range in the value. */
  public PsiReference[] createReferences(PsiElement element) {
    String tableName = getTableName(element);
    if (tableName == null || !(element instanceof XmlAttributeValue value)) return PsiReference.EMPTY_ARRAY;
    String names = getColumnNames(element);
    int base = ElementManipulators.getValueTextRange(element).getStartOffset();
    List<PsiReference> result = new ArrayList<>();
    int start = 0;
    for (String part : names.split(",", -1)) {
      String name = part.trim();
      if (!name.isEmpty()) {
        int offset = base + start + part.indexOf(name);
        result.add(new TableColumnNameReference(tableName, name, value, new TextRange(offset, offset + name.length())));
      }
      start += part.length() + 1;
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
