/*
 * Keeps permission flags as static booleans, one per permitted action, so they form a single
 * program-wide set of switches rather than per-object state. Each flag starts false until a setter
 * runs or code assigns the public field directly. Every getter simply returns the current field.
 */
package sample.Objects;

/**
 * No field belongs to an instance, so every Roles object, including the one each User holds, reads
 * and writes the same fifteen flags. Setting a flag for one user changes it for all.
 */
public class Roles {
    /**
     * The fields are public and mutable, so the setters below are only one of two ways to change
     * them. Any assignment elsewhere takes effect immediately for all readers.
     */
    public static boolean END_DAY;
    public static boolean EDIT_ARTIKLI;
    public static boolean PURCHASES;
    public static boolean STORNO;
    public static boolean LAGER;
    public static boolean DELETE_SMETKA_RECORDS;
    public static boolean TRANSFER_SMETKA_RECORDS;
    public static boolean DISCOUNT;
    public static boolean SPLIT_SMETKA;
    public static boolean KFI;
    public static boolean DFI;
    public static boolean PERIODICAL;
    public static boolean POPIS;
    public static boolean PROIZVODSTVO;
    public static boolean SETTINGS;

    public static boolean isEndDay() {
        return END_DAY;
    }

    public static void setEndDay(boolean endDay) {
        END_DAY = endDay;
    }

    public static boolean isEditArtikli() {
        return EDIT_ARTIKLI;
    }

    public static void setEditArtikli(boolean editArtikli) {
        EDIT_ARTIKLI = editArtikli;
    }

    public static boolean isPURCHASES() {
        return PURCHASES;
    }

    /**
     * The parameter shadows the field, so the assignment must name the class, as in
     * Roles.PURCHASES. A bare PURCHASES = PURCHASES would assign the parameter to itself and leave
     * the flag unchanged. The same holds for each setter whose parameter shares its field's name.
     */
    public static void setPURCHASES(boolean PURCHASES) {
        Roles.PURCHASES = PURCHASES;
    }

    public static boolean isSTORNO() {
        return STORNO;
    }

    public static void setSTORNO(boolean STORNO) {
        Roles.STORNO = STORNO;
    }

    public static boolean isLAGER() {
        return LAGER;
    }

    public static void setLAGER(boolean LAGER) {
        Roles.LAGER = LAGER;
    }

    public static boolean isDeleteSmetkaRecords() {
        return DELETE_SMETKA_RECORDS;
    }

    public static void setDeleteSmetkaRecords(boolean deleteSmetkaRecords) {
        DELETE_SMETKA_RECORDS = deleteSmetkaRecords;
    }

    public static boolean isTransferSmetkaRecords() {
        return TRANSFER_SMETKA_RECORDS;
    }

    public static void setTransferSmetkaRecords(boolean transferSmetkaRecords) {
        TRANSFER_SMETKA_RECORDS = transferSmetkaRecords;
    }

    public static boolean isDISCOUNT() {
        return DISCOUNT;
    }

    public static void setDISCOUNT(boolean DISCOUNT) {
        Roles.DISCOUNT = DISCOUNT;
    }

    public static boolean isSplitSmetka() {
        return SPLIT_SMETKA;
    }

    public static void setSplitSmetka(boolean splitSmetka) {
        SPLIT_SMETKA = splitSmetka;
    }

    public static boolean isKFI() {
        return KFI;
    }

    public static void setKFI(boolean KFI) {
        Roles.KFI = KFI;
    }

    public static boolean isDFI() {
        return DFI;
    }

    public static void setDFI(boolean DFI) {
        Roles.DFI = DFI;
    }

    public static boolean isPERIODICAL() {
        return PERIODICAL;
    }

    public static void setPERIODICAL(boolean PERIODICAL) {
        Roles.PERIODICAL = PERIODICAL;
    }

    public static boolean isPOPIS() {
        return POPIS;
    }

    public static void setPOPIS(boolean POPIS) {
        Roles.POPIS = POPIS;
    }

    public static boolean isPROIZVODSTVO() {
        return PROIZVODSTVO;
    }

    public static void setPROIZVODSTVO(boolean PROIZVODSTVO) {
        Roles.PROIZVODSTVO = PROIZVODSTVO;
    }

    public static boolean isSETTINGS() {
        return SETTINGS;
    }

    public static void setSETTINGS(boolean SETTINGS) {
        Roles.SETTINGS = SETTINGS;
    }
}
