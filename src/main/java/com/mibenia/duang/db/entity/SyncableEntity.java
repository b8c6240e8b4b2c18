/*
 * Row version and operation type that the sync managers stamp on each write.
 */
package com.mibenia.duang.db.entity;

public interface SyncableEntity {
    int getRowVersion();
    void setRowVersion(int rowVersion);

    int getOpType();
    void setOpType(int opType);

}
