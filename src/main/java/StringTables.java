class StringTables
{
public static String[] uiTexts = new String[110];
public static String[][] optionLabels = new String[20][];
public static String[] foreignNames = new String[256];
}
