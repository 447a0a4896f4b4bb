/*
 * Reads CUE sheet text files and turns their FILE, TRACK, TITLE, PERFORMER and INDEX commands into
 * a list of tracks with millisecond start and pregap times, plus an album title and performer.
 * getCharset guesses the text encoding from a byte order mark and defaults to GBK. loadCueFile and
 * the static findAudioFile open the sheet with that encoding and resolve the audio file against
 * the sheet's directory, falling back to an audio file that shares the sheet's base name.
 * loadCueFile fills the instance state that getTrack later reads to give one track's start and end
 * as a Segment. Caught exceptions go to ExceptionReporter along with AspectJ join-point static
 * parts that the static initializer builds once.
 */
package com.meizu.media.music.util;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * An instance holds one parsed sheet at a time; loading a different path clears everything first,
 * so callers must not keep relying on data from an earlier sheet.
 */
public class CueHelper {

    /**
     * Fallback extensions, tried in this order; the first one whose file exists wins, so a sheet
     * next to both a .ape and a .flac of the same name resolves to the .ape.
     */
    private static final String[] audioExtensions = {
            ".ape", ".flac", ".wav", ".fla", ".dts"
    };

    static {
        // Fills the join-point fields before any method can report an exception. Those fields are
        // declared below without initializers, so the values set here are not overwritten when the
        // later declarations run; adding an initializer to any of them would reset it to that
        // value.
        ajc$preClinit();
    }

    /**
     * Static parts handed to Factory.makeJP in the catch blocks; each names either a catch clause
     * or a printStackTrace call, and they are all set in ajc$preClinit.
     */
    private static JoinPoint.StaticPart joinPointA;
    private static JoinPoint.StaticPart joinPointB;
    private static JoinPoint.StaticPart joinPointC;
    private static JoinPoint.StaticPart joinPointD;
    /**
     * Describes the execution of loadCueFile and is passed as the enclosing part to
     * aroundPrintStackTrace from that method's catch block.
     */
    private static JoinPoint.EnclosingStaticPart loadCueFileExecution;
    private static JoinPoint.StaticPart joinPointF;
    private static JoinPoint.StaticPart joinPointG;
    private static JoinPoint.StaticPart joinPointH;
    private static JoinPoint.StaticPart joinPointI;
    private static JoinPoint.StaticPart joinPointJ;
    /**
     * Describes the execution of getCharset and is the enclosing part given to every
     * aroundPrintStackTrace call inside getCharset.
     */
    private static JoinPoint.EnclosingStaticPart getCharsetExecution;
    private static JoinPoint.StaticPart joinPointL;
    private static JoinPoint.StaticPart joinPointM;
    private static JoinPoint.StaticPart joinPointN;
    private static JoinPoint.StaticPart joinPointO;
    private static JoinPoint.StaticPart joinPointP;
    private static JoinPoint.StaticPart joinPointQ;
    private static JoinPoint.StaticPart joinPointR;
    private static JoinPoint.StaticPart joinPointS;
    private static JoinPoint.StaticPart joinPointT;
    private static JoinPoint.StaticPart joinPointU;
    private static JoinPoint.StaticPart joinPointV;
    private static JoinPoint.StaticPart joinPointW;
    private static JoinPoint.StaticPart joinPointX;
    private static JoinPoint.StaticPart joinPointY;
    private static JoinPoint.StaticPart joinPointZ;
    private static final int[] lookupCodes = {52, 10, 3, 55};
    /**
     * Full path of the audio file from the last FILE command: the sheet's directory plus the
     * quoted name, or a same-named fallback if that file is missing.
     */
    private String audioPath;
    /**
     * fileName without its last extension; for the fallback case it is the sheet's own base name.
     */
    private String baseName;
    private String fileName;
    private String albumTitle;
    private String albumPerformer;
    /**
     * Path of the last sheet loaded with at least one track; set only at the end of a successful
     * loadCueFile and cleared by reset, so a repeat call with this path returns true without
     * reading the file.
     */
    private String loadedCuePath;
    /**
     * Tracks in sheet order; getTrack indexes them from 1, and each track's end comes from the
     * next entry.
     */
    private ArrayList<Track> tracks = new ArrayList<>();

    /**
     * Builds each static part from a Factory tied to this class, recording the join-point kind
     * ("exception-handler" or "method-call"), the signature of the caught type or of
     * printStackTrace, and a number. Several parts receive identical arguments but remain separate
     * objects, one per report site.
     */
    private static void ajc$preClinit() {
        Factory joinPointCueHelper = new Factory("CueHelper.java", CueHelper.class);
        joinPointJ = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 172);
        getCharsetExecution = joinPointCueHelper.makeESJP("method-execution", joinPointCueHelper.makeMethodSig("9", "getCharset", "com.meizu.media.music.util.CueHelper", "java.io.File", "file", "", "java.lang.String"), 143);
        joinPointT = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.lang.Exception", "e"), 166);
        joinPointU = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 167);
        joinPointV = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 172);
        joinPointW = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 173);
        joinPointX = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 179);
        joinPointY = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 180);
        joinPointZ = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 172);
        joinPointA = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 173);
        joinPointB = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 179);
        joinPointC = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 180);
        joinPointL = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 173);
        joinPointD = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.lang.Exception", "e"), 378);
        loadCueFileExecution = joinPointCueHelper.makeESJP("method-execution", joinPointCueHelper.makeMethodSig("1", "loadCueFile", "com.meizu.media.music.util.CueHelper", "java.lang.String", "filePath", "", "boolean"), 267);
        joinPointF = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 379);
        joinPointG = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.lang.Exception", "e"), 477);
        joinPointH = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.lang.Exception", "e"), 477);
        joinPointI = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.lang.Exception", "e"), 477);
        joinPointM = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 179);
        joinPointN = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 180);
        joinPointO = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 172);
        joinPointP = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 173);
        joinPointQ = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.io.IOException", "e"), 179);
        joinPointR = joinPointCueHelper.makeSJP("method-call", joinPointCueHelper.makeMethodSig("1", "printStackTrace", "java.io.IOException", "", "", "", "void"), 180);
        joinPointS = joinPointCueHelper.makeSJP("exception-handler", joinPointCueHelper.makeCatchClauseSig("com.meizu.media.music.util.CueHelper", "java.lang.Exception", "e"), 166);
    }

    // For a name like "<base>.<number>.cus" returns "<base>".
    public static String stripCusExtension(String fullPath) {
        // Needs more than 6 characters and a case-insensitive ".cus" ending; "a.cus" and "ab.cus"
        // both return null.
        if (fullPath != null && fullPath.length() > 6 && ".cus".equalsIgnoreCase(fullPath.substring(fullPath.length() - 4, fullPath.length()))) {
            // Searches backwards from the character just before ".cus" for the dot that starts the
            // number. For "song.3.cus" (length 10) the search starts at index 5 and finds the dot
            // at 4.
            int idx = fullPath.lastIndexOf('.', fullPath.length() - 5);
            // idx > 0 rejects an empty base such as ".3.cus", and idx < length - 5 rejects an
            // empty number such as "song..cus"; both cases return null.
            if (idx > 0 && idx < fullPath.length() - 5) {
                return fullPath.substring(0, idx);
            }
            return null;
        }
        return null;
    }

    // For a name like "<base>.<number>.cus" returns <number>.
    public static int parseCusNumber(String fullPath) {
        // Applies the same name checks as stripCusExtension; a name that fails them returns -1.
        if (fullPath != null && fullPath.length() > 6 && ".cus".equalsIgnoreCase(fullPath.substring(fullPath.length() - 4, fullPath.length()))) {
            int idx = fullPath.lastIndexOf('.', fullPath.length() - 5);
            if (idx > 0 && idx < fullPath.length() - 5) {
                // Parses the text between the two dots, giving 3 for "song.3.cus". A non-numeric
                // part such as "song.x.cus" throws NumberFormatException, which this method does
                // not catch.
                return Integer.valueOf(fullPath.substring(idx + 1, fullPath.length() - 4)).intValue();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns "unicode" for a UTF-16 byte order mark in either byte order, "UTF-8" for the UTF-8
     * mark, and "GBK" for anything else, including an empty or unreadable file. Both streams are
     * closed on every path, and each close failure is reported instead of thrown.
     */
    public static String getCharset(File file) {
        JoinPoint joinPointMakeJP;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        // The default result; it stays "GBK" unless one of the mark checks below matches.
        String str = "GBK";
        // Holds the first three bytes; if the file is shorter, the remaining slots stay zero, so a
        // 2-byte file FF FE still counts as UTF-16.
        byte[] bom = new byte[3];
        boolean empty = false;
        boolean failed = false;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                bufferedInputStream.mark(0);
                // Detect the charset from the byte order mark, GBK otherwise
                if (bufferedInputStream.read(bom, 0, 3) == -1) {
                    // read returns -1 only when the file has no bytes at all; that path returns
                    // "GBK" below.
                    empty = true;
                } else if (bom[0] == -1 && bom[1] == -2) {
                    str = "unicode";
                } else if (bom[0] == -2 && bom[1] == -1) {
                    str = "unicode";
                } else if (bom[0] == -17 && bom[1] == -69 && bom[2] == -65) {
                    str = "UTF-8";
                }
            } catch (Exception e) {
                // Set when opening or reading throws, for example FileNotFoundException for a
                // missing file. str keeps whatever value it had before the failure, so the method
                // still returns a charset instead of failing.
                failed = true;
                joinPointMakeJP = Factory.makeJP(joinPointS, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                joinPointMakeJP = Factory.makeJP(joinPointT, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                joinPointMakeJP = Factory.makeJP(joinPointU, null, e);
                // The closure handed to aroundPrintStackTrace carries the exception and the
                // printStackTrace join point; getCharsetExecution marks the enclosing method.
                ExceptionReporter.getInstance().aroundPrintStackTrace(new ReportExceptionTask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
            }
        } catch (Throwable th) {
            // Reached only by throwables that the inner catch lets through, such as an Error from
            // the read or anything thrown while reporting. Both streams are closed where they
            // exist, and the original throwable is rethrown.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    joinPointMakeJP = Factory.makeJP(joinPointZ, null, null, e);
                    ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                    joinPointMakeJP = Factory.makeJP(joinPointA, null, e);
                    ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoATask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    joinPointMakeJP = Factory.makeJP(joinPointB, null, null, e);
                    ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                    joinPointMakeJP = Factory.makeJP(joinPointC, null, e);
                    ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoBTask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16),
                            getCharsetExecution);
                }
            }
            throw th;
        }
        // A failure can happen before either stream exists, for example when the FileInputStream
        // constructor throws, so each close is guarded by a null check here.
        if (failed) {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    joinPointMakeJP = Factory.makeJP(joinPointV, null, null, e);
                    ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                    joinPointMakeJP = Factory.makeJP(joinPointW, null, e);
                    ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoCTask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    return str;
                } catch (IOException e) {
                    joinPointMakeJP = Factory.makeJP(joinPointX, null, null, e);
                    ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                    joinPointMakeJP = Factory.makeJP(joinPointY, null, e);
                    ExceptionReporter.getInstance().aroundPrintStackTrace(
                            new QueueIoDTask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
                    return str;
                }
            }
            return str;
        }
        // The empty path always opened both streams, so they are closed without null checks.
        if (empty) {
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                joinPointMakeJP = Factory.makeJP(joinPointJ, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                joinPointMakeJP = Factory.makeJP(joinPointL, null, e);
                ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoETask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
            }
            try {
                fileInputStream.close();
            } catch (IOException e) {
                joinPointMakeJP = Factory.makeJP(joinPointM, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                joinPointMakeJP = Factory.makeJP(joinPointN, null, e);
                ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoFTask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
            }
            // Returns the literal default; str is still "GBK" at this point because no mark check
            // ran.
            return "GBK";
        }
        // Normal path: the buffered stream is closed first, then the file stream, and str is
        // returned whether or not either close throws.
        try {
            bufferedInputStream.close();
        } catch (IOException e) {
            joinPointMakeJP = Factory.makeJP(joinPointO, null, null, e);
            ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
            joinPointMakeJP = Factory.makeJP(joinPointP, null, e);
            ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoGTask(new Object[] {e, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
        }
        try {
            fileInputStream.close();
            return str;
        } catch (IOException e2) {
            joinPointMakeJP = Factory.makeJP(joinPointQ, null, null, e2);
            ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e2);
            joinPointMakeJP = Factory.makeJP(joinPointR, null, e2);
            ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueIoHTask(new Object[] {e2, joinPointMakeJP}).linkClosureAndJoinPoint(16), getCharsetExecution);
            return str;
        }
    }

    /**
     * Prints e's stack trace to standard error; it reads no state of the class.
     */
    static final void logException(Exception e, JoinPoint jp) {
        e.printStackTrace();
    }

    /**
     * Same body as logException, taking an IOException; logIoError3 through logIoError9 below
     * repeat it.
     */
    static final void logIoError2(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError3(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError4(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError5(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError6(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError7(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError8(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    static final void logIoError9(IOException e, JoinPoint jp) {
        e.printStackTrace();
    }

    /**
     * Returns the text between the first double quote at or after start and the next one. For
     * `TITLE "Intro"` with start 5, the quote at 6 gives q1 = 7 and the closing quote at 12, so
     * the result is "Intro".
     */
    private static String extractQuoted(String line, int start) {
        // With no quote, indexOf gives -1, q1 becomes 0, and the whole line is returned.
        int q1 = line.indexOf('\"', start) + 1;
        int q2 = line.indexOf('\"', q1);
        // A missing closing quote takes the text up to the end of the line.
        return line.substring(q1, q2 < 0 ? line.length() : q2);
    }

    // Parses "INDEX 01 mm:ss:ff" into milliseconds; a frame is 1/75 second
    private static long parseStartTime(String line, int startPos) {
        // startPos is the space after INDEX, so indexOf finds that same space and numPart1 lands
        // on the two-digit index number.
        int numPart1 = line.indexOf(' ', startPos) + 1;
        int numPart1_1 = numPart1 + 2;
        int value = Integer.valueOf(line.substring(numPart1, numPart1_1)).intValue();
        // Only index 01 marks a track start; for any other index this returns -1, and loadCueFile
        // then tries parsePregapTime.
        if (value != 1) {
            return -1;
        }
        // Skips any extra spaces before the mm field. A non-numeric index number throws
        // NumberFormatException, which loadCueFile catches as a failed load.
        while (line.charAt(numPart1_1) == ' ') {
            numPart1_1++;
        }
        int q1 = numPart1_1 + 2;
        // Minutes are read as exactly two characters, and seconds as two characters after the
        // first colon.
        long minute = Long.valueOf(line.substring(numPart1_1, q1)).longValue();
        int q2 = line.indexOf(':', numPart1_1) + 1;
        long second = Long.valueOf(line.substring(q2, q2 + 2)).longValue();
        int q3 = line.indexOf(':', q2) + 1;
        // For "INDEX 01 03:25:40" this gives 3*60000 + 25*1000 + 40*1000/75 = 180000 + 25000 + 533
        // = 205533 ms; the integer division drops the fraction of a millisecond. The frame field
        // is cut to at most two characters and clamped to the end of the line.
        return (minute * 60 * 1000) +
                (1000 * second) +
                ((Long.valueOf(line.substring(q3, line.length() < q3 + 2 ? line.length() : q3 + 2)).longValue() * 1000) / 75);
    }

    // Parses "INDEX 00 mm:ss:ff" into milliseconds; a frame is 1/75 second
    private static long parsePregapTime(String line, int startPos) {
        // Parses the time the same way as parseStartTime, but only for index 00, the pregap before
        // a track starts.
        int q1 = line.indexOf(' ', startPos) + 1;
        int q1_1 = q1 + 2;
        int value = Integer.valueOf(line.substring(q1, q1_1)).intValue();
        // Any index other than 00 returns -1, so loadCueFile ignores an INDEX line that matches
        // neither 00 nor 01.
        if (value != 0) {
            return -1;
        }
        while (line.charAt(q1_1) == ' ') {
            q1_1++;
        }
        long minute = Long.valueOf(line.substring(q1_1, q1_1 + 2)).longValue();
        int q2 = line.indexOf(':', q1_1) + 1;
        long second = Long.valueOf(line.substring(q2, q2 + 2)).longValue();
        int q3 = line.indexOf(':', q2) + 1;
        // For "INDEX 00 03:23:00" this gives 180000 + 23000 + 0 = 203000 ms. Unlike
        // parseStartTime, the frame field is always read as two characters.
        return (60 * minute * 1000)
                + (1000 * second)
                + ((Long.valueOf(line.substring(q3, q3 + 2)).longValue() * 1000) / 75);
    }

    /**
     * Returns true when the sheet has at least one TRACK. On false, all state has been reset, so
     * getTrack returns null for every number.
     */
    public boolean loadCueFile(String filePath) {
        JoinPoint joinPointMakeJP;
        String str = this.loadedCuePath;
        // A repeat call with the last successfully loaded path keeps the existing tracks and skips
        // reading the file.
        if (str != null && str.equals(filePath)) {
            return true;
        }
        // Clears the previous sheet before any checks, so a null, empty or missing path also drops
        // earlier results.
        reset();
        if (filePath != null && filePath.length() != 0) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                int trackNum = 0;
                // The charset decides both the decoder and whether a byte order mark must be
                // skipped; GBK is used when no mark is found.
                String charset = getCharset(file);
                // This object collects INDEX, TITLE and PERFORMER data for the current track.
                // INDEX lines that appear before the first TRACK also land here, because that
                // first TRACK reuses this object instead of replacing it.
                Track track = new Track();
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
                    // Skip the byte order mark
                    if ("UTF-8".equalsIgnoreCase(charset)) {
                        // InputStreamReader keeps the UTF-8 mark as a leading U+FEFF character.
                        // getCharset returns "UTF-8" only when that mark is present, so this skip
                        // drops exactly that character.
                        bufferedReader.skip(1L);
                    }
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        } else if (readLine.length() != 0) {
                            // Only spaces count as indentation. A line made only of spaces runs
                            // charAt past its end and throws, which ends the load as a failure.
                            int offset = 0;
                            while (readLine.charAt(offset) == ' ') {
                                offset++;
                            }
                            // Finds the end of the command word. A non-empty line with no space
                            // after its first word makes substring throw, which also ends the load
                            // as a failure.
                            int commandLength = readLine.indexOf(' ', offset + 1);
                            String command = readLine.substring(offset, commandLength);
                            // Commands are matched case-sensitively, and any command not handled
                            // here, such as REM, is ignored.
                            if ("INDEX".equals(command)) {
                                long startTime = parseStartTime(readLine, commandLength);
                                // A zero or negative result does not overwrite startTime, so
                                // "INDEX 01 00:00:00" leaves the default 0, which is the same
                                // value.
                                if (startTime > 0) {
                                    track.startTime = startTime;
                                } else {
                                    // Reached for index 01 at time zero as well; parsePregapTime
                                    // returns -1 for it, so nothing changes.
                                    long pregapTime = parsePregapTime(readLine, commandLength);
                                    if (pregapTime > 0) {
                                        track.pregapTime = pregapTime;
                                    }
                                }
                            } else if ("TITLE".equals(command)) {
                                // TITLE and PERFORMER before the first TRACK describe the album;
                                // after it, they describe the current track.
                                if (trackNum == 0) {
                                    this.albumTitle = extractQuoted(readLine, commandLength);
                                } else {
                                    track.title = extractQuoted(readLine, commandLength);
                                }
                            } else if ("PERFORMER".equals(command)) {
                                if (trackNum == 0) {
                                    this.albumPerformer = extractQuoted(readLine, commandLength);
                                } else {
                                    track.performer = extractQuoted(readLine, commandLength);
                                }
                            } else if ("TRACK".equals(command)) {
                                // Each TRACK after the first stores the finished track and starts
                                // a new one; the last track is stored after the loop.
                                if (trackNum > 0) {
                                    this.tracks.add(track);
                                    track = new Track();
                                }
                                // A track records the audio path current when its TRACK line is
                                // read, so a FILE line must come before the TRACKs it covers.
                                // Tracks read before any FILE line get null.
                                track.file = this.audioPath;
                                trackNum++;
                            } else if ("FILE".equals(command)) {
                                // The audio name is resolved against the sheet's directory; a
                                // sheet path without '/' leaves the name relative.
                                this.fileName = extractQuoted(readLine, commandLength);
                                int lastSlash = filePath.lastIndexOf('/');
                                String path = "";
                                if (lastSlash >= 0) {
                                    path = filePath.substring(0, lastSlash + 1);
                                }
                                // For "/music/a.cue" with FILE "a.wav", audioPath becomes
                                // "/music/a.wav" and baseName becomes "a".
                                this.audioPath = path + this.fileName;
                                int lastDot = this.fileName.lastIndexOf('.');
                                if (lastDot > 0) {
                                    this.baseName = this.fileName.substring(0, lastDot);
                                } else {
                                    this.baseName = this.fileName;
                                }
                                // Fall back to an audio file named like the cue file
                                if (!new File(this.audioPath).exists()) {
                                    // Drops the sheet's last four characters, assuming an
                                    // extension like ".cue". If none of the candidates exist,
                                    // audioPath keeps pointing at the missing file named in the
                                    // sheet.
                                    String fileName = filePath.substring(path.length(), filePath.length() - 4);
                                    String[] strArr = audioExtensions;
                                    int length = strArr.length;
                                    int i = 0;
                                    while (true) {
                                        // Each extension is tried in audioExtensions order; for
                                        // "/music/a.cue" the candidates are "/music/a.ape", then
                                        // "/music/a.flac", and so on.
                                        if (i >= length) {
                                            break;
                                        }
                                        String extension = strArr[i];
                                        String audioPath = path + fileName + extension;
                                        if (!new File(audioPath).exists()) {
                                            i++;
                                        } else {
                                            this.audioPath = audioPath;
                                            this.baseName = fileName;
                                            this.fileName = fileName + extension;
                                            break;
                                        }
                                    }
                                } else {
                                    // The named audio file exists, so the FILE values set above
                                    // are kept and reading moves to the next line.
                                    continue;
                                }
                            }
                        }
                    }
                    // Closing here and again in finally is harmless, since closeSilently only
                    // reports nothing if the reader is already closed.
                    bufferedReader.close();
                } catch (Exception e) {
                    // Any parse or I/O exception is reported to ExceptionReporter, then reset()
                    // discards partial tracks so a failed load leaves no state.
                    JoinPoint joinPoint1 = Factory.makeJP(joinPointD, this, null, e);
                    ExceptionReporter.getInstance().onCaughtException(joinPoint1, e);
                    joinPointMakeJP = Factory.makeJP(joinPointF, this, e);
                    ExceptionReporter.getInstance().aroundPrintStackTrace(new QueueFileTask(new Object[] {this, e, joinPointMakeJP}).linkClosureAndJoinPoint(4112),
                            loadCueFileExecution);
                    reset();
                    return false;
                } finally {
                    // Runs on both the success and the failure path, so the reader is closed even
                    // when the catch returns early.
                    Utils.closeSilently(bufferedReader);
                }
                // The last track is never stored inside the loop, so it is added here when at
                // least one TRACK was seen. With 3 TRACK lines the loop stores 2, and this adds
                // the third.
                if (this.tracks.size() < trackNum) {
                    this.tracks.add(track);
                }
                // A sheet with no TRACK lines counts as a failure, and loadedCuePath stays null.
                if (this.tracks.size() <= 0) {
                    return false;
                }
                // Recording the path only on success means a failed path is read again on the next
                // call.
                this.loadedCuePath = filePath;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    static final void logCaughtException(CueHelper obj, Exception e, JoinPoint jp) {
        e.printStackTrace();
    }

    /**
     * Returns the first existing audio path found from any FILE line in order: the named file next
     * to the sheet, else the sheet's base name with each fallback extension. Returns null if no
     * FILE line resolves, or on any exception. It shares no state with loadCueFile.
     */
    public static String findAudioFile(String cuePath) {
        JoinPoint joinPointMakeJP;
        if (cuePath == null || cuePath.length() == 0) {
            return null;
        }
        File file = new File(cuePath);
        // A missing path or a directory returns null without opening anything.
        if (file.exists() && file.isFile()) {
            String charset = getCharset(file);
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
                // Skip the byte order mark
                if ("UTF-8".equalsIgnoreCase(charset)) {
                    // Drops the U+FEFF character that the reader keeps at the start of a UTF-8
                    // file with a byte order mark.
                    bufferedReader.skip(1L);
                }
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        if (readLine.length() != 0) {
                            int i = 0;
                            while (readLine.charAt(i) == ' ') {
                                i++;
                            }
                            int indexOf = readLine.indexOf(' ', i + 1);
                            // The same line rules as loadCueFile apply, so a space-only line or a
                            // single-word line throws and is caught below, returning null.
                            if ("FILE".equals(readLine.substring(i, indexOf))) {
                                String fileName = extractQuoted(readLine, indexOf);
                                int lastIndexOf = cuePath.lastIndexOf('/');
                                String accurateMatchFile = "";
                                if (lastIndexOf >= 0) {
                                    accurateMatchFile = cuePath.substring(0, lastIndexOf + 1);
                                }
                                String audioPath = accurateMatchFile + fileName;
                                String baseName = fileName;
                                int lastIndexOf2 = fileName.lastIndexOf('.');
                                if (lastIndexOf2 > 0) {
                                    baseName = fileName.substring(0, lastIndexOf2);
                                }
                                // The named file wins over any fallback when it exists.
                                if (new File(audioPath).exists()) {
                                    return audioPath;
                                }
                                // Fall back to an audio file named like the cue file
                                String cueBaseName = cuePath.substring(
                                    accurateMatchFile.length(), cuePath.length() - 4);
                                // If no candidate exists, the loop goes on to later FILE lines
                                // instead of returning.
                                for (String s : audioExtensions) {
                                    String audioPathWithExtension = accurateMatchFile +
                                            cueBaseName + s;
                                    if (new File(audioPathWithExtension).exists()) {
                                        return audioPathWithExtension;
                                    }
                                }
                            }
                        }
                    } else {
                        // End of file with no resolved audio file.
                        return null;
                    }
                }
            } catch (Exception e) {
                // The exception is reported through three separate handler join points, and the
                // method returns null; the finally block still closes the reader.
                JoinPoint handler1DJP = Factory.makeJP(joinPointG, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(handler1DJP, e);
                joinPointMakeJP = Factory.makeJP(joinPointH, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                joinPointMakeJP = Factory.makeJP(joinPointI, null, null, e);
                ExceptionReporter.getInstance().onCaughtException(joinPointMakeJP, e);
                return null;
            } finally {
                Utils.closeSilently(bufferedReader);
            }
        } else {
            return null;
        }
    }

    /**
     * Track numbers start at 1, and out-of-range numbers return null. Times are in milliseconds
     * from the start of the audio file. With track 1 starting at 0 and track 2 having pregap
     * 205000 and start 207000, track 1 spans 0 to 205000 and track 2 spans 207000 to 2147483647.
     */
    public Segment getTrack(int tracknum) {
        if (tracknum >= 1 && tracknum <= this.tracks.size()) {
            Segment segment = new Segment();
            segment.startTime = this.tracks.get(tracknum - 1).startTime;
            // Every track but the last ends where the next one's pregap begins, or at its start
            // when it has no INDEX 00.
            if (tracknum != this.tracks.size()) {
                long nextTrackNumber = this.tracks.get(tracknum).pregapTime;
                if (nextTrackNumber == 0) {
                    nextTrackNumber = this.tracks.get(tracknum).startTime;
                }
                segment.endTime = nextTrackNumber;
            } else {
                // The last track has no successor, so its end is Integer.MAX_VALUE, meaning it
                // plays to the end of the file.
                segment.endTime = 2147483647L;
            }
            // An end of zero, from a next track with neither a pregap nor a start time, is also
            // treated as open.
            if (segment.endTime == 0) {
                segment.endTime = 2147483647L;
            }
            segment.file = this.tracks.get(tracknum - 1).file;
            return segment;
        }
        return null;
    }

    /**
     * Clears loadedCuePath together with the data, so the next loadCueFile of any path reads the
     * file again.
     */
    private void reset() {
        this.audioPath = null;
        this.baseName = null;
        this.fileName = null;
        this.albumTitle = null;
        this.albumPerformer = null;
        this.tracks.clear();
        this.loadedCuePath = null;
    }

    /**
     * An inner, non-static class, so each instance is tied to the CueHelper that created it. Times
     * are in milliseconds, and an open end is Integer.MAX_VALUE.
     */
    public class Segment {
        public String file;
        public long startTime = 0;
        public long endTime = 0;

        public Segment() {
        }
    }

    /**
     * One TRACK entry from the sheet; its times stay 0 when the matching INDEX line is missing or
     * parses to zero.
     */
    public class Track {
        public String file;
        public String performer;
        /**
         * Start of the gap before the track, in milliseconds, taken from INDEX 00; getTrack uses
         * it as the previous track's end.
         */
        public long pregapTime = 0;
        public long startTime = 0;
        public String title;

        public Track() {
        }
    }
}
