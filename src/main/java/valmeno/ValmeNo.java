/*
 * Protects chests in a game world by keeping one SQLite table that records, per chest, an owner
 * row and any guest rows. Placing a chest writes its owner row with lock state locked, PIN 1234
 * and marker Owner. The remove, destroy, open and take-item event handlers read that table to
 * cancel or allow the action. Chat commands under /cp change lock state, guests and protection.
 * Each handler opens its own connection to the same database.db file and closes it on return, so
 * the table created in onEnable is the only state they share.
 */
package valmeno;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.risingworld.api.Plugin;
import net.risingworld.api.database.Database;
import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerConnectEvent;
import net.risingworld.api.events.player.PlayerEnterWorldpartEvent;
import net.risingworld.api.events.player.PlayerObjectInteractionEvent;
import net.risingworld.api.events.player.PlayerSpawnEvent;
import net.risingworld.api.events.player.inventory.PlayerChestToInventoryEvent;
import net.risingworld.api.events.player.world.PlayerDestroyObjectEvent;
import net.risingworld.api.events.player.world.PlayerPlaceObjectEvent;
import net.risingworld.api.events.player.world.PlayerRemoveObjectEvent;
import net.risingworld.api.objects.Player;
import net.risingworld.api.utils.Definitions;

public class ValmeNo extends Plugin implements Listener{
           
    
public static void main(String[] args){ 
       
    }


    @Override
    public void onEnable(){
        
        // Registration must come first, or none of the @EventMethod handlers would receive events.
        registerEventListener(this); 
        System.out.println("Chest plugin loaded successfully!");
        
        {
        //try-with-resources, when the block is terminated database will be closed
            try (Database database = getSQLiteConnection(getPath() + "/database.db")) {  // Create or connect to the database file
                
                //The columns are defined 
                database.execute("CREATE TABLE IF NOT EXISTS `Chest` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PlayerName` VARCHAR(64), `ChestID` INTEGER, `Locked` INTEGER, `PinCode` INTEGER, `ChestName` VARCHAR(64));");
                
            }
        }

    }
    
    public void onDisable(){
 
        throw new UnsupportedOperationException("Not supported yet."); 
        
    }

    public void onPlayerConnectEvent(PlayerConnectEvent evt) {

    }

    public void onPlayerEnterWorldpartEvent(PlayerEnterWorldpartEvent evt) {

    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String sqlEscape(String value) {
        // String.valueOf turns a null argument into the text null instead of throwing. An input
        // such as O'Neil becomes O''Neil, so the quote cannot end the literal early.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Greets every spawning player. It also prints an extra introduction to any player whose name
     * appears in no table row, meaning someone who neither owns nor is a guest of any recorded
     * chest.
     */
    @EventMethod
    public void onPlayerSpawnEvent(PlayerSpawnEvent event) throws SQLException{
        
        Player player = event.getPlayer();
        String Playername = player.getName();
        
        
        // Turns on object interaction events for this player, which onPlayerObjectInteraction
        // relies on to check chest access.
        player.setListenForObjectInteractions(true);
        player.sendTextMessage("Welcome " + Playername + "!");
        if(player.isAdmin()){
            player.sendTextMessage("As an Admin you are incharge of all chests for help type /cp");
        }

        
        try (final Database database = getSQLiteConnection(getPath() + "/database.db"))
        {
            // SQLite treats == as plain equality, so this matches rows whose PlayerName is exactly
            // the escaped name. Only whether a first row exists matters here.
            try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest` WHERE `PlayerName` == '"+sqlEscape(Playername)+"' "))
            {
                if (!result.next())
                {
                 player.sendTextMessage("hey "+Playername+" Welcome, you may not know but this server Runs Tomkin's Chest protection plugin, for more help type in the chat /cp");
                }
            }
        }

    }

    /**
     * Records ownership when a chest is placed. Objects that are not chests are ignored.
     */
    @EventMethod
    public void onPlayerPlaceObject(PlayerPlaceObjectEvent evt) throws SQLException{
      

            Player player = evt.getPlayer();
            String Playername = player.getName();

            Definitions.ObjectDefinition definition = Definitions.getObjectDefinition(evt.getObjectTypeID());

            if(definition.isChest())// check whether a placed object is a chest
            {
                int chestID = evt.getObjectInfoID();
                try (Database database = getSQLiteConnection(getPath() + "/database.db")) {
                // The new owner row sets the values the other handlers test for: Locked is locked,
                // PinCode is 1234 and ChestName is Owner. Chest ID 23 placed by a player gives the
                // row (name, 23, locked, 1234, Owner).
                database.executeUpdate("INSERT INTO `Chest` (PlayerName, ChestID, Locked, PinCode, ChestName) VALUES ('"+sqlEscape(Playername)+"','"+chestID+"','locked','1234','Owner');");
                }
                evt.getPlayer().sendTextMessage("placed chest ID" + chestID + " now added to your Chest Ownership defalt pincode = 1234, type /cp for help");

                
            }
       
    }
    
    /**
     * Decides whether picking up a chest is allowed. If the chest has an Owner row, only an admin
     * may remove it; the rows are then deleted and any other player, the owner included, is
     * cancelled. A chest with no Owner row, such as an untracked or unprotected one, is removed,
     * and its remaining rows are deleted.
     */
    @EventMethod
    public void onPlayerRemoveObject(PlayerRemoveObjectEvent evt) throws SQLException{
      

            Player player = evt.getPlayer();
            String Playername = player.getName();

            Definitions.ObjectDefinition definition = Definitions.getObjectDefinition(evt.getObjectTypeID());
            
            if(definition.isChest())// check whether the removed object is a chest
            {
                
                int chestID = evt.getObjectInfoID();
                try (final Database database = getSQLiteConnection(getPath() + "/database.db")) {
                
                // Matches the owner row of the chest whoever the remover is, because ChestName
                // Owner marks the protected row.
                try (final ResultSet resultChestID = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "' AND `ChestName` = 'Owner'"))
                {
                    if(resultChestID.next()){
                        if(player.isAdmin()){
                            evt.setCancelled(false);
                            player.sendTextMessage("Chest removed");
                            database.executeUpdate("DELETE FROM `Chest` WHERE `ChestID` = '" + chestID + "'");
                        }else{
                            evt.setCancelled(true);
                            player.sendTextMessage("Chest protected");
                        }
                        
                        return;
                    }
                    
                }
                
                try (final ResultSet resultChestID2 = database.executeQuery("SELECT * FROM `Chest` WHERE `PlayerName` = '" + sqlEscape(Playername) + "' AND `ChestID` = '" + chestID + "' AND `ChestName` = 'Owner'"))
                {
                    if(resultChestID2.next()){
                        if(player.isAdmin()){
                            evt.setCancelled(false);
                            player.sendTextMessage("Chest removed");
                            database.executeUpdate("DELETE FROM `Chest` WHERE `ChestID` = '" + chestID + "'");
                        }else{
                            player.sendTextMessage("hey "+Playername+" you need to own the chest to do that, type /cp for help!!!");
                            evt.setCancelled(true);
                        }
                        
                        return;
                    }
                    
                }
                
                
                
                // Reached only when no Owner row exists for this chest. Deleting by ChestID alone
                // also clears guest rows and any row that was unprotected to none.
                database.executeUpdate("DELETE FROM `Chest` WHERE `ChestID` = '" + chestID + "'");
                evt.getPlayer().sendTextMessage("Removed chest ID" + chestID + "");
                }
            }
       
    }
    
    /**
     * Gates opening a chest. The owner, any player with a guest row and everyone while the chest
     * is unlocked may open it; any other player is cancelled. Chests without an Owner row open
     * with a plain notice.
     */
    @EventMethod
    public void onPlayerObjectInteraction(PlayerObjectInteractionEvent evt) throws SQLException {

            Player player = evt.getPlayer();
            String Playername = player.getName();
            // Set again on every interaction, so the flag stays on even for players whose spawn
            // handler did not run.
            player.setListenForObjectInteractions(true);

            Definitions.ObjectDefinition definition = Definitions.getObjectDefinition(evt.getObjectTypeID());

            if(definition.isChest())// check whether the object interacted with is a chest
            {
                int chestID = evt.getObjectInfoID();
                
                try (final Database database = getSQLiteConnection(getPath() + "/database.db")) {
                
                // Reads the owner row to get the lock state and the owner's name; guest rows are
                // skipped because they have no ChestName.
                try (final ResultSet resultChestID = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "' AND `ChestName` = 'Owner'"))
                {

                    if(resultChestID.next())
                    {
                        String lockinfo = resultChestID.getString ("Locked");
                        String Owner = resultChestID.getString ("PlayerName");
                        // An exact, case-sensitive name match against the owner stored when the
                        // chest was placed.
                        if(Playername.equals(Owner)){
                        player.sendTextMessage("You Just Opended Chest ID" + chestID + " owned by " + Owner + " Stasis " +lockinfo +", type /cp for help");
                        return;
                        }else{
                            // A guest row written by /cp add stores the text guest in PinCode.
                            // That is how a guest is told apart from the owner row, which holds
                            // the PIN.
                            try (final ResultSet guest = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "' AND `PlayerName` = '" + sqlEscape(Playername) + "' AND `PinCode` = 'guest'"))
                            {
                            // The guest query runs even for an unlocked chest, but either
                            // condition on its own grants access.
                            if(lockinfo.equals("unlocked") || guest.next()){
                                player.sendTextMessage("You Just Opended Chest ID" + chestID + " owned by " + Owner + " Stasis " +lockinfo +", type /cp for help");
                                return;
                            }else{
                                evt.setCancelled(true);
                                player.sendTextMessage("hey "+Playername+" you need to own the chest or the chest needs to be unlocked to do that, type /cp for help!!!");
                                return;
                            }
                            }
                            
                        }
                        
                    }
                }
                
                // Reached only when the chest has no Owner row, so the open is not cancelled.
                evt.getPlayer().sendTextMessage("opened chest ID" + chestID + "");
                }
            }

    }
    
    /**
     * Same rules as onPlayerRemoveObject, applied when a chest is destroyed instead of picked up.
     * An Owner row blocks everyone but admins, and without one the rows are deleted.
     */
    @EventMethod
    public void onPlayerDestroyObject(PlayerDestroyObjectEvent evt) throws SQLException {

            
            Player player = evt.getPlayer();
            String Playername = player.getName();

            Definitions.ObjectDefinition definition = Definitions.getObjectDefinition(evt.getObjectTypeID());
            
            if(definition.isChest())// check whether the destroyed object is a chest
            {
               
                int chestID = evt.getObjectInfoID();
                
                try (final Database database = getSQLiteConnection(getPath() + "/database.db")) {
                
                // Any Owner row for this chest ID sends the decision to the admin check below and
                // then returns.
                try (final ResultSet resultChestID = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "' AND `ChestName` = 'Owner'"))
                {
                    if(resultChestID.next()){
                        if(player.isAdmin()){
                            evt.setCancelled(false);
                            player.sendTextMessage("Chest removed");
                            database.executeUpdate("DELETE FROM `Chest` WHERE `ChestID` = '" + chestID + "'");
                        }else{
                            evt.setCancelled(true);
                            player.sendTextMessage("Chest protected");
                        }
                        
                        return;
                    }
                    
                }
                
                try (final ResultSet resultChestID2 = database.executeQuery("SELECT * FROM `Chest` WHERE `PlayerName` = '" + sqlEscape(Playername) + "' AND `ChestID` = '" + chestID + "' AND `ChestName` = 'Owner'"))
                {
                    if(resultChestID2.next()){
                        if(player.isAdmin()){
                            evt.setCancelled(false);
                            player.sendTextMessage("Chest removed");
                            database.executeUpdate("DELETE FROM `Chest` WHERE `ChestID` = '" + chestID + "'");
                        }else{
                            player.sendTextMessage("hey "+Playername+" you need to own the chest to do that, type /cp for help!!!");
                            evt.setCancelled(true);
                        }
                        
                        return;
                    }
                    
                }
                
                // Unprotected or untracked chest: its rows, guests included, are cleared so a
                // later chest reusing this ID starts with no stale rows.
                database.executeUpdate("DELETE FROM `Chest` WHERE `ChestID` = '" + chestID + "'");
                evt.getPlayer().sendTextMessage("Chest ID" + chestID + " Removed ");
                }

            }
       
    }
    
    /**
     * Decides whether items may be moved from a chest into the inventory. Access is granted, in
     * order, for an unlocked chest, an admin, the owner, any player holding any row for this
     * chest, or a chest with no rows at all. Otherwise the move is cancelled.
     */
    @EventMethod
    public void onPlayerChestToInventory(PlayerChestToInventoryEvent evt) throws SQLException {
        
        Player player = evt.getPlayer();
            String Playername = player.getName();
            
            
            // The chest ID here comes from the chest event itself, and is expected to equal the
            // object info ID stored on placement.
            int chestID = evt.getChestID();
            
                
            try (final Database database = getSQLiteConnection(getPath() + "/database.db")) {
                
                // Only the first row found for this chest is checked, with no filter on ChestName.
                // Its Locked and PlayerName values decide the quick paths below.
                try (final ResultSet resultChestID = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "'"))
                {
                    if(resultChestID.next()){
                        
                        String Owner = resultChestID.getString ("PlayerName");
                        String lockinfo = resultChestID.getString ("Locked");
                        // With no pattern characters in unlocked, this regex match behaves like an
                        // exact comparison with the stored text.
                        if(lockinfo.matches("unlocked")){
                            evt.setCancelled(false);
                            return;
                            
                        }
                        
                        if(player.isAdmin()){
                            evt.setCancelled(false);
                            return;
                        }
                        
                        if(Playername.matches(Owner)){
                            evt.setCancelled(false);
                            return;
                        }
                    }
                    
                }
                
                // Any row pairing this player with the chest grants access, whether an owner row
                // or a guest row written by /cp add.
                try (final ResultSet resultChestID2 = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "' AND `PlayerName` = '" + sqlEscape(Playername) + "'"))
                {
                    if(resultChestID2.next()){  
                        
                        evt.setCancelled(false);
                        return;
                        
                    }
                    
                }
                
                // A chest with no rows is not protected, so the move is allowed.
                try (final ResultSet resultChestID3 = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + chestID + "'"))
                {
                    if(resultChestID3.next()){  
 
                    }else{
                        evt.setCancelled(false);
                        return;
                    }
                    
                }
                
                // Final fallback: the chest is recorded but the player has no row for it.
                if(player.isAdmin()){
                    evt.setCancelled(false);
                    
                }else{
                    player.sendTextMessage("hey "+Playername+" you need to own and unlock the chest to do that, type /cp for help!!!");
                    evt.setCancelled(true);
                }
                }
               
        
    }
    
    /**
     * Handles the /cp chat commands. Each form is picked by its word count and second word, with a
     * single connection shared by all branches. Lock, unlock, add, delete and unprotect first need
     * a row with the given chest ID, the caller's name and the given PIN, which in practice is the
     * caller's owner row. Inputs matching no form do nothing.
     */
    @EventMethod
    public void onPlayerCommand(PlayerCommandEvent event)throws SQLException {
        
        // Splitting on single spaces means two spaces in a row create an empty word. That changes
        // cmd.length, so the command then matches no form.
        String[] cmd = event.getCommand().split(" ");
        Player player =  event.getPlayer();
        String Playername = player.getName();
        
        try (final Database database = getSQLiteConnection(getPath() + "/database.db")) {
        
        
        
        // Only bare /cp prints help and returns; the other branches are separate if checks and
        // finish without returning.
        if (cmd.length == 1 && cmd[0].equals("/cp"))
            {
                player.sendTextMessage("Chest Help");
                player.sendTextMessage("When placing a new chest they are locked by default with the pincode 1234");
                player.sendTextMessage("To unlock your chest type /cp unlock id pincode Example /cp unlock 23 1234");
                player.sendTextMessage("To lock your chest type /cp lock id pincode Example /cp lock 23 1234");
				player.sendTextMessage("to add users to your chest type /cp add username id pincode Example /cp add tomkin 23 1234");
				player.sendTextMessage("to delete users from your chest type /cp delete username id pincode Example /cp delete tomkin 23 1234");
                player.sendTextMessage("To unprotect your chest type /cp unprotect id pincode Example /cp unprotect 23 1234");
                return;
                
            }
        // Prints the PlayerName of every row, so guest names are listed alongside owners, one
        // message per row.
        if (cmd.length == 2 && cmd[0].equals("/cp") && cmd[1].equals("list"))
            {
                try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest`"))
                {
                    while (result.next()) {
                    String Owner = result.getString ("PlayerName");
                    player.sendTextMessage( "" + Owner+ "");
                    }
                    player.sendTextMessage( "test");
                    
                }
                
            }
        // Form /cp unlock id pin: for /cp unlock 23 1234, cmd[2] is 23 and cmd[3] is 1234. The id
        // is compared with the quoted text 23.
        if (cmd.length == 4 && cmd[0].equals("/cp") && cmd[1].equals("unlock"))
            {
                try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '"+sqlEscape(cmd[2])+"' AND `PlayerName` = '"+sqlEscape(Playername)+"' AND `PinCode` = '"+sqlEscape(cmd[3])+"'  "))
                {
                    if(result.next()){
                    
                    // Updates every row for this chest and caller, which is the owner row whose
                    // Locked value the open and take handlers read.
                    database.executeUpdate("UPDATE `Chest` SET `Locked` = 'unlocked' WHERE `ChestID` = '" + sqlEscape(cmd[2]) + "' AND `PlayerName` = '" + sqlEscape(Playername) + "'");
                    player.sendTextMessage( "Chest " + cmd[2] + " is now unlocked");
                    }else{
                        player.sendTextMessage( "Error Chest " + cmd[2] + " is not your chest, type /cp for help");
                    }
                    
                }
                
            }
            // Form /cp lock id pin. It sets Locked back to locked, using the same PIN check as
            // unlock.
            if (cmd.length == 4 && cmd[0].equals("/cp") && cmd[1].equals("lock"))
            {
                try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '"+sqlEscape(cmd[2])+"' AND `PlayerName` = '"+sqlEscape(Playername)+"' AND `PinCode` = '"+sqlEscape(cmd[3])+"'  "))
                {
                    if(result.next()){
                    
                    database.executeUpdate("UPDATE `Chest` SET Locked = 'locked' WHERE `ChestID` = '" + sqlEscape(cmd[2]) + "' AND `PlayerName` = '" + sqlEscape(Playername) + "'");
                    player.sendTextMessage( "Chest " + cmd[2] + " is now locked");
                    }else{
                        player.sendTextMessage( "Error Chest " + cmd[2] + " is not your chest, type /cp for help");
                    }
                    
                }
                
            }
            // Form /cp add user id pin: for /cp add tomkin 23 1234, cmd[2] is the guest name,
            // cmd[3] the chest ID and cmd[4] the PIN.
            if (cmd.length == 5 && cmd[0].equals("/cp") && cmd[1].equals("add"))
            {
                try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + sqlEscape(cmd[3]) + "' AND `PlayerName` = '" + sqlEscape(Playername) + "' AND `PinCode` = '" + sqlEscape(cmd[4]) + "'"))
                {
                    if(result.next()){
                    // A guest row sets only the name, the chest ID and PinCode guest, leaving
                    // Locked and ChestName empty. Because of that, the Owner checks in the remove,
                    // destroy and open handlers never treat it as the owner.
                    database.executeUpdate("INSERT INTO `Chest` (PlayerName, ChestID, PinCode) VALUES ('"+sqlEscape(cmd[2])+"','"+sqlEscape(cmd[3])+"','guest');");
                    player.sendTextMessage("player " + cmd[2] + " added to chest " + cmd[3] + "");
                }else{
                    
                    player.sendTextMessage("Error Chest " + cmd[3] + " is not your chest or you entered the wrong pincode, type /cp for help");
                }
                    
                }
                
            }
            // Form /cp delete user id pin, with the same word positions as add.
            if (cmd.length == 5 && cmd[0].equals("/cp") && cmd[1].equals("delete"))
            {
                try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '" + sqlEscape(cmd[3]) + "' AND `PlayerName` = '" + sqlEscape(Playername) + "' AND `PinCode` = '" + sqlEscape(cmd[4]) + "'"))
                {
                    if(result.next()){
                    // Limiting the delete to PinCode guest keeps the owner row from being removed
                    // even if the caller names themselves.
                    database.executeUpdate("DELETE FROM `Chest` WHERE `PlayerName` = '" + sqlEscape(cmd[2]) + "' AND `ChestID` = '" + sqlEscape(cmd[3]) + "' AND `PinCode` = 'guest'");
                    player.sendTextMessage("player " + cmd[2] + " deleted from chest " + cmd[3] + "");
                    }else{
                    
                        player.sendTextMessage("Error Chest " + cmd[3] + " is not your chest or you entered the wrong pincode, type /cp for help");
                    }
                    
                }
                
            }
            // Form /cp unprotect id pin.
            if (cmd.length == 4 && cmd[0].equals("/cp") && cmd[1].equals("unprotect"))
            {
                try (final ResultSet result = database.executeQuery("SELECT * FROM `Chest` WHERE `ChestID` = '"+sqlEscape(cmd[2])+"' AND `PlayerName` = '"+sqlEscape(Playername)+"' AND `PinCode` = '"+sqlEscape(cmd[3])+"'  "))
                {
                    if(result.next()){
                   
                    
                    // Setting ChestName to none hides the row from every query that filters on
                    // Owner. As a result, anyone may then remove or destroy the chest, and opening
                    // it no longer checks the lock. The take-items handler still reads the row,
                    // since it does not filter on ChestName.
                    database.executeUpdate("UPDATE `Chest` SET `ChestName` = 'none' WHERE `ChestID` = '" + sqlEscape(cmd[2]) + "' AND `PlayerName` = '" + sqlEscape(Playername) + "'");
                    player.sendTextMessage( "Chest " + cmd[2] + " is now unprotected");
                    }else{
                        player.sendTextMessage( "Error Chest " + cmd[2] + " is not your chest, type /cp for help");
                    }
                    
                }
                
            }
        }
        
    }
    

}
