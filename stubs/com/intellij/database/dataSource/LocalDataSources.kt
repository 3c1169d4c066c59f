// Stand-in for the IDE host: data source helpers.
package com.intellij.database.dataSource

import com.intellij.database.psi.DbDataSource

fun DbDataSource.getLocalDataSource(): LocalDataSource? = getDataSource()
