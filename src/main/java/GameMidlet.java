/*
 * Runs the MIDlet life cycle and holds all user-facing text. On the first start it reads the
 * version property, gets the display, builds the Game and picks the strings for the current
 * language. Every start, including the first, then resumes the game, and pause and destroy are
 * passed on to it. Text lives in parallel static arrays with one entry per language. applyLocale
 * copies the entries at Game.localeIndex into plain static String fields that other classes read,
 * so those fields hold empty strings until it first runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
 * DOES:
 * Application entry point. Handles high level state transisions
 */

public class GameMidlet extends MIDlet {
    /**
     * Obtained once in startApp and handed to the Game.
     */
    Display display;
    /**
     * Created only on the first startApp. Its null check is how later calls tell whether setup has
     * happened; pauseApp and destroyApp leave it alone until then.
     */
    Game game;

    /**
     * Appended to the about text in applyLocale, so it must be set before that call. startApp
     * replaces it with the version property or a fixed fallback.
     */
    static String version = " "; //force to non-null string

    /**
     * One entry per language, in the same order as languageCodes: EN, FR, DE, ES, IT. Every
     * localized array here must keep that order and length, because each is indexed by
     * Game.localeIndex; a missing entry throws ArrayIndexOutOfBoundsException when that language
     * is selected.
     */
    private static final String[] helpTexts = { "To win the game you need " +
            "to uncover all of the tiles to reveal a REEF girl's image beneath" +
            ".\n\nTo reveal each piece of the image, you must burn the rope " +
            "around each side of the tile.\n\nWater bulbs are patrolling the " +
            "game area so you must avoid them or you lose a life.\n\nNew Game " +
            "- select one of the available REEF girls and start game.\n\n" +
            "Settings - select grid size, sound options and language. Use " +
            "your joystick or right softkey to change the values.\n\n" +
            "Difficulty - you can select the grid difficulty (1 - easy, 2 - " +
            "normal or 3 - difficult) by pressing key 5, right soft key, or " +
            "using your joystick.\n\nHi-Scores - view the best scores.\n\n" +
            "The amount of points you are awarded depends on time taken and " +
            "number of pieces.\n\nControls - use up/2, down/8, left/4 and " +
            "right/6 to control the fire.\n\nTo pause the game or to exit " +
            "to the menu press right soft key.\n\nTo select Menu item use " +
            "the right soft key.\n\nPress '*' to switch sound in the menu " +
            "on/off.",

            "Pour gagner, retirez tous les panneaux qui dissimulent la photo " +
            "de la REEF Girl.\n\nPour découvrir les fragments de la photo, " +
            "brûlez la corde qui entoure chaque panneau.\n\nAttention aux " +
            "gouttes d'eau qui patrouillent l'écran de jeu: si vous lez " +
            "touchez, vous perdez.\n\nNouvelle Partie: choisissez une des " +
            "REEF Girls disponibles et commencez à jouer.\n\nParamètres: " +
            "sélectionnez la taille de la grille, les options sonores et la " +
            "langue. Utilisez le joystick ou la touche droite pour modifier " +
            "les valeurs.\n\nDifficulté: vous pouvez choisir le niveau de " +
            "difficulté de la grille (1: facile, 2: normal ou 3: difficile) " +
            "à l'aide de la touche 5, de la touche droite, ou du joystick" +
            ".\n\nMeilleurs scores: consultez-les!\n\nLe nombre de points " +
            "que vous gagnerez dépendra du temps passé, ainsi que du nombre " +
            "de pièces qui constituent le puzzle.\n\nCommandes de tir: " +
            "haut/2, bas/8, gauche/4 et droite/6.\n\nPour mettre le jeu en " +
            "pause ou quitter la partie, appuyez sur la touche droite.\n\n" +
            "Pour sélectionner une option du menu, utilisez la touche " +
            "droite.\n\nAppuyez sur '*' pour activer ou désactiver le son " +
            "dans le menu correspondant.",

            "Um das Spiel zu gewinnen, müssen Sie alle Platten umdrehen und das Bild des REEF Girls ansehen.\n\nUm jedes Teil des Bildes ansehen zu können, müssen Sie das Seil um jede Seite der Platten abbrennen.\n\nDie Wassertropfen bewachen die Spielfläche. Wenn Sie die Wassertropfen berühren, verlieren Sie ein Leben.\n\nNeues Spiel - Wählen Sie eins der verfügbaren REEF Girls aus und beginnen Sie.\n\nEinstellungen - Hier können Sie Feldgröße, Ton-Optionen und Sprache auswählen. Verwenden Sie dafür Ihren Joystick oder den linken Softkey.\n\nSchwierigkeits-stufe - Mit Taste 5, dem rechten Softkey oder dem Joystick wählen Sie die Schwierigkeit des Spiels (1 - leicht, 2 - normal oder 3 - schwierig).\n\nRecorde - Anzeige der besten Ergebnisse.\n\nDie Punktezahl hängt von der Zeit und von der Teilezahl ab.\n\nSteuerung: Drücken Sie zum Feuern Oben/2, Unten/8, Links/4 oder Rechts/6.\n\nZum Anhalten des Spiels oder zum Auswählen des Hauptmenüs drücken Sie den rechten Softkey.\n\nZum Auswählen einer Option aus dem Hauptmenü drücken Sie den rechten Softkey.\n\n'*' drücken, um Ton ein-/auszuschalten.",

            "Para ganar hay que quitar todos los cuadrados que cubren la foto de la chica REEF.\n\nPara descubrir cada fragmento de la foto hay que quemar la cuerda que lo rodea.\n\nLas gotas de agua patrullan el campo de juego. Evítalas o perderás una vida.\n\nNueva Partida: escoge una de las chicas REEF e inicia el juego.\n\nConfiguración: selecciona el tamaño de la rejilla, las opciones de sonido y el idioma. Usa el joystick o la tecla de función derecha para cambiar los valores.\n\nDificultad: puedes escoger el nivel de dificultad (1: fácil, 2: normal o 3: difícil) pulsando la tecla 5, la tecla de función derecha o las teclas del joystick.\n\nClasificación: ver las mejores puntuaciones.\n\nLos puntos ganados dependen del tiempo empleado y del número de piezas.\n\nPulsa arriba/2, abajo/8, izquierda/4 y derecha/6 para controlar la dirección de disparo.\n\nPara detener el juego o volver al menú pulsa la tecla de función derecha.\n\nPara seleccionar una opción del menú pulsa la tecla de función derecha.\n\nPulsa '*' para activar o desactivar el sonido en el menú.",

            "Togli tutti le piastrelle e rivela la foto della ragazza REEF.\n\nPer togliere la piastrella devi bruciare la corda che la lega.\n\nLe gocce d'acqua pattugliano l'area; cerca di evitarle per non morire.\n\nNuova Partita: scegli una delle ragazze REEF disponibili e inizia a giocare.\n\nImpostazioni: seleziona la grandezza della griglia e le opzioni di audio e lingua. Usa il joystick o il tasto di selezione destra per cambiare i valori.\n\nDifficoltà: seleziona la difficolta (1, facile, 2, normale, 3, difficile) utilizzando i tasti 5, di selezione destra o joystick.\n\nPunteggi: vedi i punteggi migliori.\n\nIl punteggio dipende dal tempo e dal numero di pezzi impiegati.\n\nComandi - Usa su/2, giù/8, sinistro/4 e destro/6 per controllare il fuoco.\n\nPer fare una pausa o uscire dal menu, premi il tasto di selezione destra.\n\nPer selezionare il Menu, utilizza il tasto di selezione destra.\n\nPremi '*' per attivare o disattivare l'audio nel menu." };

    /**
     * Each about text ends with a version label and no number. applyLocale appends version, so the
     * label and the number read as one string.
     */
    static final String[] aboutTexts = { "Miss REEF Revealed " +
                                         "\n\nCopyright:" +
                                         " Example Games Ltd., " +
                                         "2005.\nwww.games.example\n" +
                                         "All rights reserved." +
                                         "\n\nCo-published by Example Publisher." +
                                         "\n\nSupport: " +
                                         "support@publisher.example" +
                                         "\n\nDeveloped by: Example " +
                                         "Developer Ltd." +
                                         "\n\nVersion: ",

                                         "Miss REEF Revealed " +
                                         "\n\nCopyright:" +
                                         " Example Games Ltd., " +
                                         "2005.\nwww.games.example\n" +
                                         "Tois droits réservés." +
                                         "\n\nÉdité en collaboration avec " +
                                         "Example Publisher.\n\n" +
                                         "Assistance: support@publisher" +
                                         ".example\n\n" +
                                         "Dévellopeur: Example Developer Ltd." +
                                         "\n\nVersion: ",

                                         "Miss REEF Revealed " +
                                         "\n\nCopyright:" +
                                         " Example Games Ltd., " +
                                         "2005.\nwww.games.example\n" +
                                         "Alle Rechte vorbehalten.\n\n" +
                                         "Mitherausgeber: Example Publisher." +
                                         "\n\nSupport: support@publisher" +
                                         ".example\n\nEntwickelt von: Example " +
                                         "Developer Ltd.\n\nVersion: ",

                                         "Miss REEF Revealed " +
                                         "\n\nCopyright:" +
                                         " Example Games Ltd., " +
                                         "2005.\nwww.games.example\n" +
                                         "Todos los derechos están " +
                                         "reservados.\n\n" +
                                         "Publicado en colaboración con " +
                                         "Example Publisher." +
                                         "\n\nAsistencia técnica: " +
                                         "support@publisher.example " +
                                         "\n\nDesarrollado por: Example " +
                                         "Developer Ltd.\n\nVersión: ",

                                         "Miss REEF Revealed " +
                                         "\n\nCopyright:" +
                                         " Example Games Ltd., " +
                                         "2005.\nwww.games.example\n" +
                                         "Tutti i diritti riservati." +
                                         "\n\nCo-pubblicato da Example Publisher." +
                                         "\n\nSupporto: support@" +
                                         "publisher.example" +
                                         "\n\nSviluppato da: Example " +
                                         "Developer Ltd.\n\nVersione: " };

    /**
     * The same in every language, so these names have no per-language copies and are not touched
     * by applyLocale.
     */
    static final String[] heroineNames = { "Marina", "Selena", "Nadia",
                                           "Bianca", "Selena2" };

    /**
     * Shown for the three grid difficulty choices. The same in every language and not indexed by
     * Game.localeIndex.
     */
    static final String[] gridLevels = { "1", "2", "3" };

    /**
     * Sets the language order that every per-language array follows: position i names the language
     * that Game.localeIndex value i selects.
     */
    static final String[] languageCodes = { "EN", "FR", "DE", "ES", "IT" };

    /**
     * Label arrays from here on hold five entries in languageCodes order. Those read in
     * applyLocale feed the matching current-language field.
     */
    static final String[] exitLabels =   { "Exit", "Quitter", "Beenden",
                                           "Salir", "Esci" };

    static final String[] selectLabels = { "Select", "Choisir", "Auswählen",
                                           "Elegir", "Seleziona" };

    static final String[] backLabels =   { "Back", "Retour", "Zurück",
                                           "Volver", "Indietro" };

    /**
     * Several languages share a spelling here, but each entry is still needed to keep the five
     * positions aligned.
     */
    static final String[] menuLabels =   { "Menu", "Menu", "Menü",
                                           "Menú", "Menu" };

    static final String[] continueLabels = { "Continue", "Continuer",
                                             "Fortfahren", "Continuar",
                                             "Continua" };

    static final String[] helpLabels = { "Help", "Aide", "Hilfe", "Ayuda",
                                         "Aiuto" };

    static final String[] lastGameLabels = { "Last game:", "Dernière Partie:",
                                             "Letztes spiel:",
                                             "Última Partida:",
                                             "Ultima Partita:" };

    static final String[] congratulationsLabels = { "Congratulations!",
                                                    "Félicitations!",
                                                    "Glückwunsch!",
                                                    "¡Enhorabuena!",
                                                    "Complimenti!" };

    static final String[] tryAgainLabels = { "Try again", "Recommencer?",
                                             "Erneut versuchen",
                                             "Inténtalo de nuevo", "Riprova" };

    static final String[] scoreLabels = { "Your score is:", "Votre score est:",
                                          "Dein Ergebnis:", "Tu puntuación:",
                                          "Il tuo punteggio:" };

    static final String[] aboutLabels = { "About", "À propos de", "Infos",
                                          "Información", "Informazioni su" };

    static final String[] hiScoreLabels = { "Hi-Scores", "Meilleurs scores",
                                            "Recorde", "Clasificación",
                                            "Punteggi" };

    /**
     * The difficulty, sound and language labels end in a colon and a space, so a setting value
     * placed right after them reads as label and value.
     */
    static final String[] difficultyLabels = { "Difficulty: ",
                                               "Difficulté: ",
                                               "Schwierigkeitsgrad: ",
                                               "Dificultad: ",
                                               "Difficoltà: " };

    static final String[] newGameLabels = { "New Game", "Nouvelle Partie",
                                            "Neues Spiel", "Nueva Partida",
                                            "Nuova Partita" };

    static final String[] settingsLabels = { "Settings", "Paramètres",
                                             "Einstellungen", "Configuración",
                                             "Impostazioni" };

    static final String[] soundLabels = { "Sound: ", "Son: ", "Ton: ",
                                          "Sonido: ", "Audio: " };

    static final String[] languageLabels = { "Language: ", "Langue: ",
                                             "Sprache: ", "Idioma: ",
                                             "Lingua: " };

    static final String[] resetLabels = { "Reset", "Réinitialiser",
                                          "Zurücksetzen", "Reiniciar",
                                          "Ripristina" };

    static final String[] resumeLabels = { "Resume", "Continuer",
                                           "Fortsetzen", "Reanudar",
                                           "Riprendi" };

    static final String[] pauseLabels = { "Pause", "Pause", "Pause",
                                          "Pausa", "Pausa" };

    static final String[] doneLabels = { "Done", "Terminé", "Vertig",
                                         "Terminado", "Chiudi" };

    /**
     * applyLocale picks the confirmation text, yesText and noText from the same index, so they
     * always come from one language.
     */
    static final String[] confirmLabels = { "Are you sure?",
                                            "Êtes-vous sûr?",
                                            "Sind Sie sicher?",
                                            "¿Estás seguro?",
                                            "Sei Sicuro?" };

    static final String[] yesLabels = { "Yes", "Oui", "Ja", "Sí", "Si" };

    static final String[] noLabels = { "No", "Non", "Nein", "No", "No" };

    static final String[] changeLabels = { "Change", "Modifier", "Ändern",
                                           "Cambiar", "Cambia" };

    /**
     * One row per language, with the word for off at index 0 and on at index 1. applyLocale points
     * onOffCurrent at the selected row.
     */
    private static final String[][] onOffLabels = {
        { "Off", "On" },
        { "Désactivé", "Activé" },
        { "Aus", "Ein" },
        { "Desactivar", "Activar" },
        { "Off", "On" }
    };

    /**
     * Ends in '#' with no number. The level screen appends the try number, which is 6 minus the
     * lives left; with 4 lives, 'Attempt #' becomes 'Attempt #2'.
     */
    private static final String[] attemptLabels = { "Attempt #", "Tentative #",
                                                    "Versuch #", "Tentativa #",
                                                    "Tentativo #" };

    private static final String[] loadingLabels = { "Loading", "Chargement",
                                                    "Laden", "Cargando",
                                                    "Caricamento" };

    /**
     * Current-language strings read by the rest of the game. They start empty rather than null, so
     * drawing or concatenating them before applyLocale gives blank text instead of a null.
     */
    static String helpText = "";
    /**
     * Unlike the other fields, this holds the about text with the version number already appended.
     */
    static String aboutText = "";
    static String confirmText = "";
    static String exitText = "";
    static String selectText = "";
    static String changeText = "";
    static String languageText = "";
    static String menuText = "";
    static String hiScoresText = "";
    static String pauseText = "";
    static String continueText = "";
    /**
     * The help and about titles come from helpLabels and aboutLabels. They are kept apart from
     * helpText and aboutText, which hold the body text.
     */
    static String helpTitle = "";
    static String aboutTitle = "";
    static String difficultyText = "";
    static String lastGameText = "";
    static String congratulationsText = "";
    static String tryAgainText = "";
    static String scoreText = "";
    static String settingsText = "";
    static String soundText = "";
    static String backText = "";
    static String newGameText = "";
    static String noText = "";
    static String resetText = "";
    static String yesText = "";
    static String doneText = "";

    /**
     * A two-entry pair, off then on. After applyLocale it is the same array object as a row of
     * onOffLabels, not a copy.
     */
    static String[] onOffCurrent = { "", "" };
    static String attemptText = "";

    /**
     * The platform calls startApp at launch and again after each pause. Setup therefore sits
     * behind the null check and runs once, while resume runs every time.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (this.game == null) {
            // Read from the application descriptor or manifest and null when the attribute is
            // absent. The fallback below keeps the about text from ending in the word null.
            version = getAppProperty("MIDlet-Version");
            if (version == null) {
                version = "1.0.19";
            }

            this.display = Display.getDisplay(this);
            // Game is created before applyLocale, so Game.localeIndex may already hold a stored
            // setting by the time the strings are picked.
            this.game = new Game(this.display, this);

            applyLocale();
        }

        // Reached on every start; on the first one this resumes the Game just built.
        if (this.game != null) {
            this.game.resume();
        }
    }

    /**
     * Passes the platform's pause on to the game; before the first startApp there is nothing to
     * pause.
     */
    public final void pauseApp() {
        if (this.game != null) {
            this.game.pause();
        }
    }

    /**
     * The unconditional flag is not consulted. The game is told to exit whenever one exists, and
     * this method does not itself throw MIDletStateChangeException.
     */
    public final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        if (this.game != null) {
            this.game.exitGame();
        }
        // Tells the platform the MIDlet is now destroyed. It runs even when no Game was ever
        // created.
        notifyDestroyed();
    }

    /**
     * Call again whenever Game.localeIndex changes; values already copied into screens are not
     * refreshed. The index must lie between 0 and 4.
     */
    public static final void applyLocale() {
        // helpTexts is read first, so an index outside 0 to 4 throws here before any field
        // changes, and the old strings stay in place.
        helpText = helpTexts[Game.localeIndex];
        // With index 0 and version 1.0.19, the text ends in 'Version: 1.0.19'. If this runs before
        // startApp, the single-space default follows the label instead.
        aboutText = aboutTexts[Game.localeIndex] + version;
        confirmText = confirmLabels[Game.localeIndex];
        // Shares the row rather than copying it, so writing into onOffCurrent would also change
        // onOffLabels.
        onOffCurrent = onOffLabels[Game.localeIndex];
        exitText = exitLabels[Game.localeIndex];
        selectText = selectLabels[Game.localeIndex];
        backText = backLabels[Game.localeIndex];
        menuText = menuLabels[Game.localeIndex];
        newGameText = newGameLabels[Game.localeIndex];
        continueText = continueLabels[Game.localeIndex];
        helpTitle = helpLabels[Game.localeIndex];
        aboutTitle = aboutLabels[Game.localeIndex];
        difficultyText = difficultyLabels[Game.localeIndex];
        lastGameText = lastGameLabels[Game.localeIndex];
        congratulationsText = congratulationsLabels[Game.localeIndex];
        tryAgainText = tryAgainLabels[Game.localeIndex];
        scoreText = scoreLabels[Game.localeIndex];
        settingsText = settingsLabels[Game.localeIndex];
        soundText = soundLabels[Game.localeIndex];
        yesText = yesLabels[Game.localeIndex];
        noText = noLabels[Game.localeIndex];
        resetText = resetLabels[Game.localeIndex];
        pauseText = pauseLabels[Game.localeIndex];
        doneText = doneLabels[Game.localeIndex];
        changeText = changeLabels[Game.localeIndex];
        languageText = languageLabels[Game.localeIndex];
        hiScoresText = hiScoreLabels[Game.localeIndex];
        // Level reads attemptText on every paint, so a new language shows in that hint on the next
        // frame.
        attemptText = attemptLabels[Game.localeIndex];
    }
}
