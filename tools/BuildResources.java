public class BuildResources { public static void main(String[] a) {} }
