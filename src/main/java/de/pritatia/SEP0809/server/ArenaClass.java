/*
 * A remote arena that stores submitted ant tribes and runs matches between them on copies of one
 * start board. submitTribe checks each ant brain by lexing, parsing and counting its variables,
 * then records the tribe. newMatch looks up the named tribes, computes the match and keeps the
 * most recent ones. Whether either call is allowed depends on the current ArenaState as judged by
 * the SubmissionModel. After each change the registered Notifiers are queued on toNotify, where
 * eleven daemon threads call them and drop any that throw.
 */
package de.pritatia.SEP0809.server;

import de.pritatia.SEP0809.Communication.AntClientToServer;
import de.pritatia.SEP0809.Communication.Arena;
import de.pritatia.SEP0809.Communication.Match;
import de.pritatia.SEP0809.Communication.Notifier;
import de.pritatia.SEP0809.Communication.ResultNotifier;
import de.pritatia.SEP0809.model.AntDescr;
import de.pritatia.SEP0809.model.Board;
import de.pritatia.SEP0809.model.MatchSerializable;
import de.pritatia.SEP0809.model.TribeDescr;
import de.pritatia.SEP0809.model.antbrain.syntax.Lexer;
import de.pritatia.SEP0809.model.antbrain.syntax.ParseException;
import de.pritatia.SEP0809.model.antbrain.syntax.Parser;
import de.pritatia.SEP0809.model.antbrain.syntax.Prg;
import de.pritatia.SEP0809.model.antbrain.syntax.PrgVisitorVars;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class ArenaClass extends UnicastRemoteObject implements Arena {
  private final String arenaName;
  /**
   * Template board that no match plays on directly: each match gets a clone, and reads and clones
   * both lock this object.
   */
  private final Board startBoard;
  private final int antHillSize;
  private final int numberOfRounds;
  /**
   * Maps tribe name to its ant list. Its monitor also guards tribeNamesList, and every change
   * updates both together.
   */
  private final Map<String, List<? extends AntClientToServer>> tribes;
  /**
   * Names in order of addition. Constant tribes fill the first constantTribeNumber slots, and
   * submitted tribes follow oldest first, which the eviction in submitTribe relies on.
   */
  private final List<String> tribeNamesList;
  private final List<Match> storedMatchesList;
  private final Logger LOGGER;
  
  /**
   * Drained by this arena's pool of notifier threads. When the queue is full, offer drops the
   * notification instead of blocking the caller.
   */
  private final BlockingQueue<Notifier> toNotify = new ArrayBlockingQueue<Notifier>(1000);
  /**
   * Above this many entries, each new registration queues the whole list, so notifiers that throw
   * get removed by the notifier threads.
   */
  private static final int NOTIFIER_CLEAR_THRESHOLD = 500;
  /**
   * The check is size > limit, so a list can reach 10001 entries before registration stops.
   */
  private static final int NOTIFIER_HARD_LIMIT = 10000;
  
  /**
   * Constant tribes that loaded; eviction always removes the entry at this index, so the entries
   * before it stay.
   */
  private int constantTribeNumber;
  /**
   * Submitted tribes allowed beside the constant ones: with 3 constant tribes the map is capped at
   * 23 entries.
   */
  private static final int MAX_NEW_TRIBES = 20;
  private static final int MAX_MATCHES = 5;
  
  private class NotifierThread extends Thread {
    public NotifierThread() {
      super();
      setDaemon(true);
    }
    
    @Override
    public void run() {
      try {
        while(true) {
          Notifier notifier = toNotify.take();
          try {
            notifier.doNotify();
          }
          catch(Exception e) {
            // Any exception from doNotify removes that notifier from both lists; remove does
            // nothing on the list that lacks it. The two locks are taken one after the other,
            // never together, and the sizes are copied out for the log.
            int submissionsChangedNotifiersSize = 0;
            int storedMatchesChangedNotifiersSize = 0;

            synchronized(submissionsChangedNotifiers) {
              submissionsChangedNotifiers.remove(notifier);
              submissionsChangedNotifiersSize = submissionsChangedNotifiers.size();
            }
            synchronized(storedMatchesChangedNotifiers) {
              storedMatchesChangedNotifiers.remove(notifier);
              storedMatchesChangedNotifiersSize = storedMatchesChangedNotifiers.size();
            }
            LOGGER.log(Level.INFO, "A Notifier was lost. There are now " + submissionsChangedNotifiersSize + " submissionsChangedNotifier(s) and " + storedMatchesChangedNotifiersSize + " storedMatchesChangedNotifier(s).");
          }
        }
      }
      catch(InterruptedException e) {
        //Thread was interrupted while waiting; stop notifying.
        LOGGER.log(Level.WARNING, NotifierThread.class.getSimpleName() + " was interrupted.");

      }
      // Reached only through the InterruptedException catch, since the loop has no other exit; an
      // ended thread is not replaced.
      LOGGER.log(Level.WARNING, NotifierThread.class.getSimpleName() + " terminated.");
    }
    
  }
  
  /**
   * Each arena has its own pool, so a failing notifier is unregistered from the lists of the arena
   * that queued it.
   */
  private final List<NotifierThread> notifierThreads = new LinkedList<NotifierThread>();
  /**
   * Each listener list is guarded by its own monitor, which the notifier threads also take when
   * removing a failed notifier.
   */
  private final List<Notifier> submissionsChangedNotifiers;
  private final List<Notifier> storedMatchesChangedNotifiers;
  
  public static enum ArenaState {
    NEW, SUBMISSIONS, FIGHT, ANALYSE, TERMINATED
  }

  public static enum SubmissionModel {
    /**
     * Lenient model: submissions and new matches are both allowed in SUBMISSIONS and FIGHT, and
     * stored matches can also be read in ANALYSE.
     */
    DONT_CARE {
      public boolean submissionsAllowed(ArenaState arenaState) {
        switch(arenaState) {
        case SUBMISSIONS:
        case FIGHT:
          return true;
        default:
          return false;
        }
      }
      
      public boolean newMatchesAvailable(ArenaState arenaState) {
        switch(arenaState) {
        case SUBMISSIONS:
        case FIGHT:
          return true;
        default:
          return false;
        }
      }
      
      public boolean storedMatchesAvailable(ArenaState arenaState) {
        switch(arenaState) {
        case SUBMISSIONS:
        case FIGHT:
        case ANALYSE:
          return true;
        default:
          return false;
        }
      }
    },
    /**
     * Keeps the phases apart: tribes may be submitted only in SUBMISSIONS and matches started only
     * in FIGHT. Stored matches stay readable in FIGHT and ANALYSE.
     */
    STRICT {
      public boolean submissionsAllowed(ArenaState arenaState) {
        return (arenaState == ArenaState.SUBMISSIONS);
      }
      
      public boolean newMatchesAvailable(ArenaState arenaState) {
        return (arenaState == ArenaState.FIGHT);
      }
      
      public boolean storedMatchesAvailable(ArenaState arenaState) {
        switch(arenaState) {
        case FIGHT:
        case ANALYSE:
          return true;
        default:
          return false;
        }
      }
    };
    
    public abstract boolean submissionsAllowed(ArenaState arenaState);
    public abstract boolean newMatchesAvailable(ArenaState arenaState);
    public abstract boolean storedMatchesAvailable(ArenaState arenaState);
  }
  /**
   * Read by every permission check; NEW and TERMINATED permit nothing under either model.
   */
  private ArenaState arenaState = ArenaState.NEW;
  
  private SubmissionModel submissionModel;
  /**
   * Starts this arena's notifier threads, counts the ant hill and loads each constant tribe from a
   * classpath resource before any submission can arrive.
   */
  public ArenaClass(String name, Board board, SubmissionModel sm, List<String> constantTribes) throws RemoteException {
    arenaName = name;
    LOGGER = Logger.getLogger(ArenaClass.class.getSimpleName() + ':' + arenaName);
    submissionsChangedNotifiers = new LinkedList<Notifier>();
    storedMatchesChangedNotifiers = new LinkedList<Notifier>();
    
    // The loop counts from 10 down to 0 and starts eleven threads.
    synchronized(notifierThreads) {
      if(notifierThreads.size() == 0) {
        //fire up threads for notifying
        for(int i = 10; i >= 0; i--) {
          NotifierThread handler = new NotifierThread();
          handler.start();
          notifierThreads.add(handler);
        }
      }
    }
    
    
    submissionModel = sm;
    numberOfRounds = 100000;
    startBoard = board;
    
    // Scans every (x, y); for a board where 6 cells satisfy getHome(0, x, y), antHillSize becomes
    // 6.
    int hillsize = 0;
    for(int x = 0; x < board.getXSize(); x++)
      for(int y = 0; y < board.getYSize(); y++)
        if(board.getHome(0, x, y)) hillsize++;
    
    antHillSize = hillsize;
    
    tribes = new TreeMap<String, List<? extends AntClientToServer>>();
    tribeNamesList = new LinkedList<String>();
    constantTribeNumber = 0;
    // Null entries are skipped. Each loaded tribe goes through addTribe, so constant tribes sit at
    // the front of tribeNamesList.
    for(String tribeRes : constantTribes) {
      if(tribeRes == null) continue;
      //Handle example files
      InputStream is = getClass().getResourceAsStream(tribeRes);
      // A missing resource ends the whole JVM with status -1, not just this arena.
      if(is == null) {
        LOGGER.log(Level.SEVERE, "Cannot find resource '" + tribeRes + "'"); 
        System.exit(-1);
      }
      try {
        try {
          TribeDescr exampleTribe = TribeDescr.loadXML(is);
          // A tribe that loads as null or fails XML parsing is skipped and does not raise
          // constantTribeNumber.
          if(exampleTribe!=null)
          {
            addTribe(exampleTribe.getName(), exampleTribe.getAntDescrs());
            constantTribeNumber++;
          }
        }
        catch (SAXException e) {
          LOGGER.log(Level.INFO, "Example match file is not valid XML: " + e);
        }
        finally {is.close();}
    
      }
      catch (IOException e) { LOGGER.log(Level.INFO, "Cannot load example tribe: " + e);}
    }
    storedMatchesList = new LinkedList<Match>();
  }

  @Override public int getAntHillSize() throws RemoteException {
    return antHillSize;
  }

  @Override public String getName() throws RemoteException {
    return arenaName;
  }

  @Override public int getNumberOfColours() throws RemoteException {
    synchronized(startBoard) {
      return startBoard.getNumberOfColours();
    }
  }

  @Override public List<Match> getStoredMatches() throws RemoteException {
    // Throws rather than returning an empty list. The returned list is a copy, so later additions
    // and evictions do not show in it.
    if(!submissionModel.storedMatchesAvailable(arenaState))
      throw new IllegalStateException("stored matches no available");
    synchronized(storedMatchesList) {
      return new LinkedList<Match>(storedMatchesList);
    }
  }

  @Override public String[] getTribeNames() throws RemoteException {
    synchronized(tribes) {
      return tribeNamesList.toArray(new String[0]);
    }
  }
  
  /**
   * Lets only one match be computed at a time among all newMatch callers on this arena.
   */
  private final Object matchComputationLock = new Object();
  
  /**
   * Runs a match in the caller's thread. A disallowed state, missing or null names, or a board
   * that cannot place the ants are reported through rejected. Otherwise pending is sent before the
   * computation and accepted with the finished match. Null arguments throw instead.
   */
  @Override public void newMatch(String[] tribeNames, ResultNotifier<Match> resultNotifier) throws RemoteException {
    if((tribeNames == null) || (resultNotifier == null))
      throw new IllegalArgumentException("Kein Argument zu newMatch darf null sein.");
    
    if(!submissionModel.newMatchesAvailable(arenaState)) {
      resultNotifier.rejected("Momentan duerfen keinen neuen Spielpartien gestartet werden.");
      return;
    }
    
    if((tribeNames == null) || (tribeNames.length == 0)) {
      resultNotifier.rejected("Es wurden keine Mitspieler festgelegt.");
      return;
    }

    for(String tribeName : tribeNames)
      if(tribeName == null) {
        resultNotifier.rejected("Einer der Ameisenstammnamen ist 'null'.");
        return;
      }
      
    MatchSerializable match = null;
    
    try {
      List<String> players = Arrays.asList(tribeNames);
      List<List<? extends AntClientToServer>> ants = new LinkedList<List<? extends AntClientToServer>>();
    
      // Keeps the order of tribeNames, so ants.get(i) belongs to tribeNames[i]; a name given twice
      // yields the same ant list twice.
      synchronized(tribes) {
        for(String player : players)
          ants.add(tribes.get(player));
      }

      
      Board board = null;
      synchronized(startBoard) {
        // The clone is taken under the board's lock, and only the clone is passed to the match.
        board = startBoard.clone();
      }
    
      match = new MatchSerializable(board, numberOfRounds, Arrays.asList(tribeNames), ants);
      resultNotifier.pending("Berechne den Ausgang des Matches.");
      // Concurrent callers wait here after already receiving their pending message.
      synchronized(matchComputationLock) {
        match.computeFinalAmountOfFood();
      }
    }
    catch(Board.ImpossibleAntPlacement e) {
      // An ImpossibleAntPlacement is reported as an internal error, and the match is neither
      // stored nor announced.
      LOGGER.log(Level.SEVERE, "The board in this arena does not conform to the specification!");
      resultNotifier.rejected("Sorry, es gab einen internen Fehler im Server.");
      return;
    }
    resultNotifier.accepted(match);
    LOGGER.log(Level.INFO, "A match with players '" + Arrays.toString(tribeNames) + "' was started.");
    synchronized(storedMatchesList) {
      // Evicts from the front until there is room: with five stored, the oldest goes and the new
      // match becomes the fifth.
      while(storedMatchesList.size() >= MAX_MATCHES)
        storedMatchesList.remove(0);
      storedMatchesList.add(match);
    }
    synchronized(storedMatchesChangedNotifiers) {
      // Only queues the listeners, so newMatch returns without waiting for any client.
      for(Notifier n : storedMatchesChangedNotifiers)
        toNotify.offer(n);
    }
  }

  /**
   * Throws IllegalStateException while submissions are not allowed. A notifier already in the
   * list, by equals, is not added twice.
   */
  @Override public void registerSubmissionsChangedNotifier(Notifier notifier) throws RemoteException {
    synchronized(submissionsChangedNotifiers) {
      if(!submissionAllowed())
        throw new IllegalStateException("submissions not allowed");
      // At the limit the call logs and returns without an exception, so the caller is not told its
      // notifier was left out.
      if(submissionsChangedNotifiers.size() > NOTIFIER_HARD_LIMIT) {
        LOGGER.log(Level.WARNING, "Maximum number of submissionsChangedNotifiers reached.");
        return;
      }
      if(!submissionsChangedNotifiers.contains(notifier))
        submissionsChangedNotifiers.add(notifier);
      
      LOGGER.log(Level.INFO, "New number of submissionsChangedNotifiers: " + submissionsChangedNotifiers.size());

      // With 600 registered, each registration offers 600 notifications, and those that throw are
      // removed by the notifier threads.
      if(submissionsChangedNotifiers.size() > NOTIFIER_CLEAR_THRESHOLD) {
        LOGGER.log(Level.INFO, "Threshold of submissionsChangedNotifiers reached. Trying to clear invalid ones.");
        for(Notifier n : submissionsChangedNotifiers)
          toNotify.offer(n);
      }
    }
  }

  /**
   * The answer can change after setState or setSubmissionModel.
   */
  @Override public boolean submissionAllowed() throws RemoteException {
    return submissionModel.submissionsAllowed(arenaState);
  }

  /**
   * Validates the whole tribe before storing anything, reporting the first problem through
   * rejected and stopping. On success the tribe is stored, accepted(null) is sent and submission
   * listeners are queued.
   */
  @Override public void submitTribe(String tribeName, AntClientToServer[] antPopulation, ResultNotifier<?> resultNotifier) throws RemoteException {
    if((tribeName == null) || (antPopulation == null) || (resultNotifier == null))
      throw new IllegalArgumentException("Kein Argument zu submitTribe darf null sein.");
    if(!submissionAllowed()) {
      resultNotifier.rejected("Einreichungen sind in dieser Arena nicht erlaubt, sorry.");
      return;
    }
    
    if(tribeName.length() > 255) {
      resultNotifier.rejected("Der Name des Stamms ist zu lang.");
      return;
    }
    
    List<AntClientToServer> antPopulationList = new ArrayList<AntClientToServer>(antPopulation.length);
    for(int i = 0; i < antPopulation.length; i++) {
      try {
        if(antPopulation[i] == null)
        {
          resultNotifier.rejected("'null'-Ameisen sind nicht erlaubt!");
          return;
        }
        // The checks below read the brain from the AntDescr wrapper, and that wrapper is what gets
        // stored with the tribe.
        AntClientToServer ant = new AntDescr(antPopulation[i]);
        antPopulationList.add(ant);
        String antBrain = ant.getBrainSrc();
        if(antBrain == null)
        {
          resultNotifier.rejected("Es m\u00fcssen schon alle Ameisen ein Gehirn haben, null ist nicht erlaubt.");
          return;
        }
        // Length is checked before lexing: 10000 characters pass, and 10001 are rejected.
        if(antBrain.length() > 10000)
        {
          resultNotifier.rejected("Es sind nur Programme mit maximal 10000 Zeichen erlaubt.");
          return;
        }
        Lexer lexer = new Lexer(antBrain);
        Parser parser = new Parser(lexer);
        // Parsing only validates the brain; the Prg is used just to count variables.
        Prg p = parser.parsePrg();
        // Distinct names read or assigned anywhere: 12 pass, and a thirteenth causes rejection.
        Set<String> vars = p.accept(new PrgVisitorVars());
        if(vars.size() > 12)
        {
          resultNotifier.rejected("Es sind nur Programme mit maximal 12 Variablen erlaubt.");
          return;
        }
      }
      catch(ParseException ex) {
        // i is the zero-based index, so the first ant is reported as number 0.
        resultNotifier.rejected("Das Programm der Ameise Nummer " + i + " ist kein g\u00fcltiges AntBrain-Programm:\n" + ex.getMessage());
        return;
      }
    }
      
    // Names are unique. A duplicate is rejected, not replaced. The check, the eviction and the
    // adding share one lock, so of two submissions with the same name only one gets in.
    boolean used = false;
    synchronized(tribes) {
        used = tribes.containsKey(tribeName);
      // Runs only for a free name. It evicts the oldest submitted tribe, just after the constant
      // ones, until the map is below the cap. With 2 constant tribes and 22 stored, the tribe at
      // index 2 goes.
      while(!used && tribes.size() >= constantTribeNumber + MAX_NEW_TRIBES) {
        tribes.remove(tribeNamesList.get(constantTribeNumber));
        tribeNamesList.remove(constantTribeNumber 
        );
      }
      if(!used)
        addTribe(tribeName, antPopulationList);
    }
    // The rejection is sent after leaving the lock, so the notifier call never runs while tribes
    // is held.
    if(used)
    {
      resultNotifier.rejected("Ein Ameisenstamm mit diesem Namen ist schon vorhanden.");
      return;
    }
    
    resultNotifier.accepted(null);
    LOGGER.log(Level.INFO, "A tribe with name '" + tribeName + "' was submitted.");
    synchronized(submissionsChangedNotifiers) {
      for(Notifier n : submissionsChangedNotifiers)
        toNotify.offer(n);
    }
  }

  /**
   * Works like registerSubmissionsChangedNotifier, but without a state check, so it also succeeds
   * in NEW and TERMINATED.
   */
  @Override public void registerStoredMatchesChangedNotifier(
      Notifier notifier) throws RemoteException {
    synchronized(storedMatchesChangedNotifiers) {
      if(storedMatchesChangedNotifiers.size() > NOTIFIER_HARD_LIMIT) {
        LOGGER.log(Level.WARNING, "Maximum number of storedMatchesChangedNotifiers reached.");
        return;
      }
      if(!storedMatchesChangedNotifiers.contains(notifier))
        storedMatchesChangedNotifiers.add(notifier);
      
      LOGGER.log(Level.INFO, "New number of storedMatchesChangedNotifiers: " + storedMatchesChangedNotifiers.size());

      if(storedMatchesChangedNotifiers.size() > NOTIFIER_CLEAR_THRESHOLD) {
        LOGGER.log(Level.INFO, "Threshold of storedMatchesChangedNotifiers reached. Trying to clear invalid ones.");
        for(Notifier n : storedMatchesChangedNotifiers)
          toNotify.offer(n);
      }
    }
  }
  /**
   * @param arenaState the arenaState to set
   */
  public void setState(ArenaState arenaState) {
    // Takes effect at the next permission check in submitTribe, newMatch, getStoredMatches and
    // registerSubmissionsChangedNotifier.
    this.arenaState = arenaState;
  }

  /**
   * @return the arenaState
   */
  public ArenaState getState() {
    return arenaState;
  }

  /**
   * @return the submissionModel
   */
  public SubmissionModel getSubmissionModel() {
    return submissionModel;
  }

  /**
   * @param submissionModel the submissionModel to set
   */
  public void setSubmissionModel(SubmissionModel submissionModel) {
    // Later checks combine the new model with the current state, so switching from DONT_CARE to
    // STRICT during FIGHT stops submissions.
    this.submissionModel = submissionModel;
  }
  
  /**
   * The lock is reentrant, so submitTribe can call this while already holding tribes.
   */
  private void addTribe(String tribeName, List<? extends AntClientToServer> ants) {
    synchronized(tribes) {
      tribes.put(tribeName, ants);
      tribeNamesList.add(tribeName);
    }

  }
}
