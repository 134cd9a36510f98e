package app;
import java.awt.*;
import java.util.*;
public class IRC {
  public static ResourceBundle resources;
  public static Color okColor, alertColor;
  public static Font buttonFont;
  public static boolean debugMode, firewallEnabled, identdEnabled, autoRegister;
  public static String version, installPath, profileName, socksServer, currentServer;
  public static int socksPort, identdPort;
  public static Image icon;
  public static IniFile profile;
  public static ServerListFrame serverPanel;
  public static Vector connections;
  public static FirewallFrame firewall;
  public static SocksConnector socksProxy;
  public static IdentdServer identdServer;
  public static String[] argumentList; public static int bannerData;
  public static String timestamp(){return null;}
  public static boolean showFile(String u){return false;}
  public static void playSound(Object a){}
  public static Object doorbellSound;
  public static IrcConnection newConnection(String h,int p){return null;}
  public static boolean hasConnection(String h){return false;}
  public static void removeConnection(String h){}
}
