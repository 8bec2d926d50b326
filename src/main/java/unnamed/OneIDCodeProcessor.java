/*
 * Decodes a circular dot code from a bitmap. processImage thresholds the image, keeps
 * near-circular contours as dots and takes contours nested between a parent and a child circle as
 * corner markers; with four markers it warps every dot into a frame centred on (350, 350) and sets
 * the matching cells of the static rings table. processDigits then reads that table, checks the
 * marker cells to find the rotation and collects 160 bits, which decodeSymbols verifies, repairs
 * and turns into 12 characters. rings and debug are static and shared, so one decode must finish
 * before the next starts.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public abstract class OneIDCodeProcessor {
    /**
     * Static switch for logging and overlay drawing; decodeBitmapWithCallback overwrites it on
     * every call, so it applies to the whole class, not to one decode.
     */
    public static boolean debug = false;

    /**
     * Receives the debug overlay, rotated 90° clockwise; called only when debug is on and a
     * non-null callback is passed.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Four lists of 44 cells, indexed by ring then position; the coordinates are fixed here, while
     * processImage rewrites every value before processDigits reads them.
     */
    public static final List<List<Cell>> rings = new ArrayList();
    /**
     * Subtracted from each cell angle, which turns rings 1 and 2 by +0.065 rad relative to rings 0
     * and 3.
     */
    public static final double[] angleOffsets = new double[]{0.0D, -0.065D, -0.065D, 0.0D};
    /**
     * Ring radii in normalised pixels around (350, 350), innermost first; ring 3 is the outermost.
     */
    public static final double[] radii = new double[]{180.0D, 201.0D, 228.0D, 261.0D};

    // Cell centres of the four code rings (44 cells each) around (350, 350) in the normalised image.
    // Rings 1 and 2 have an empty cell after every group of ten.
    static {
        for (int ringIdx = 0; ringIdx < radii.length; ++ringIdx) {
            double radius = radii[ringIdx];
            List<Cell> ringVal = new ArrayList();

            for (int cellIdx = 0; cellIdx < 44; ++cellIdx) {
                // Placeholder cells keep every ring at 44 entries, so one index means the same
                // angular slot in all rings; processDigits steps over them by reading
                // start..start+4 and start+6..start+10 for starts 0, 11, 22 and 33.
                if ((ringIdx == 1 || ringIdx == 2) && (cellIdx == 5 || cellIdx == 16 || cellIdx == 27 || cellIdx == 38)) {
                    ringVal.add(new Cell());
                } else {
                    // Cell 0 starts at −π, where cos is −1, so in ring 0 it lies straight above
                    // the centre at y = 350 − 180 = 170; each next cell is 2π/44 further round.
                    double angleRad = -Math.PI + (double) cellIdx * (2.0D * Math.PI / 44.0D) - angleOffsets[ringIdx];
                    int x = (int) ((double) 350.0F + Math.sin(angleRad) * radius);
                    int y = (int) ((double) 350.0F + Math.cos(angleRad) * radius);
                    ringVal.add(new Cell(0, x, y));
                }
            }

            rings.add(ringVal);
        }

    }

    public static double distance(Point p1, Point p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, (double) 2.0F) + Math.pow(p1.y - p2.y, (double) 2.0F));
    }

    /**
     * Returns the values of cells start..end inclusive in one ring, with end clamped to the last
     * index (43); a start past the end yields an empty list.
     */
    public static List<Integer> ringValues(int ringIndex, int start, int end) {
        List<Integer> res = new ArrayList();

        for (int i = start; i <= Math.min(end, rings.get(ringIndex).size() - 1); ++i) {
            res.add(rings.get(ringIndex).get(i).value);
        }

        return res;
    }

    public static Point midPoint(Point a, Point b) {
        return new Point((a.x + b.x) / (double) 2.0F, (a.y + b.y) / (double) 2.0F);
    }

    /**
     * Returns the smallest enclosing circle of a contour, or null when OpenCV throws, or, unless
     * force is set, when the contour area is below 7 or fills less than two thirds of its circle.
     */
    public static EnclosingCircle fitEnclosingCircle(MatOfPoint contour, boolean force) {
        double area = Imgproc.contourArea(contour);

        Point center = new Point();
        float[] radius = new float[1];

        // minEnclosingCircle takes float points, so the contour is copied into a MatOfPoint2f,
        // which the finally block releases on both the success and the null path.
        MatOfPoint2f contour2f = new MatOfPoint2f(contour.toArray());
        try {
            Imgproc.minEnclosingCircle(contour2f, center, radius);
        } catch (Exception e) {
            return null;
        } finally {
            contour2f.release();
        }

        double circleArea = radius[0] * Math.PI * radius[0];

        // The area test runs first, so without force a zero area never reaches the division.
        // Example: radius 3 gives a circle area of about 28.3; contour area 20 gives a ratio of
        // 1.41 and passes, area 15 gives 1.88 and is rejected.
        if (!(area < (double) 7.0F) || force) {
            if (circleArea / area < 1.5D || force) {
                return new EnclosingCircle(center, radius[0]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Runs a 4-bit sum over the first 8 characters of both blocks, adding 1 per position, and
     * returns it as a zero-padded 4-digit binary string; both blocks must hold at least 8 digit
     * characters.
     */
    public static String checksum(String block1, String block2) {
        int sum = 0;

        for (int i = 0; i < 8; ++i) {
            // + binds tighter than &, so the whole running sum is masked to 0..15 each step; two
            // all-zero blocks give 8, returned as "1000".
            sum = sum + Character.getNumericValue(block1.charAt(i)) + Character.getNumericValue(block2.charAt(i)) + 1 & 15;
        }

        return String.format("%4s", Integer.toBinaryString(sum)).replace(' ', '0');
    }

    /**
     * Copies part into both nibbles and XORs that mask in; part 5 gives mask 0x55, so 0x41 becomes
     * 0x14.
     */
    public static int xorMask(int value, int part) {
        return value ^ (part | part << 4);
    }

    /**
     * Turns 160 bits into 12 characters. Pairs of groups are checksummed block by block, one bad
     * block per group is rebuilt, and three blocks per group are unmasked into characters. Throws
     * when fewer than 160 values are given or a group has two or more bad blocks.
     */
    public static String decodeSymbols(final List<Integer> data) {
        StringBuilder result = new StringBuilder();
        List<List<String>> blockResult = new ArrayList();

        // 4 groups of 4 blocks, each block 8 data bits followed by 2 checksum bits
        for (int i = 0; i < 4; ++i) {
            List<String> blocks = new ArrayList();

            for (int j = 0; j < 4; ++j) {
                StringBuilder block = new StringBuilder();

                for (int k = 0; k < 10; ++k) {
                    // Bit k of block j in group i sits at i*40 + j*10 + k, so group i holds ring
                    // i's 40 bits and block j the 10 bits read from the j-th marker start.
                    block.append(data.get(i * 40 + 10 * j + k));
                }

                blocks.add(block.toString());
            }

            blockResult.add(blocks);
        }

        // Block i of group 0 is checked together with block i of group 1, and group 2 with group
        // 3; the 4-bit checksum is stored as the last two digits of each block, and on any
        // mismatch both blocks are blanked.
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 2; ++j) {
                int j1 = j * 2;
                int j2 = j * 2 + 1;
                String block1 = blockResult.get(j1).get(i);
                String block2 = blockResult.get(j2).get(i);
                String parity = checksum(block1, block2);
                if (block1.charAt(8) != parity.charAt(0) || block1.charAt(9) != parity.charAt(1) || block2.charAt(8) != parity.charAt(2) || block2.charAt(9) != parity.charAt(3)) {
                    blockResult.get(j1).set(i, "");
                    blockResult.get(j2).set(i, "");
                }
            }
        }

        for (int i = 0; i < 4; ++i) {
            int nIncorrectChecksums = 0;

            for (String block : blockResult.get(i)) {
                if (block.isEmpty()) {
                    ++nIncorrectChecksums;
                }
            }

            // Each checksum failure blanks one block in each of two groups, so a group survives
            // only if at most one of its four block slots was hit.
            if (nIncorrectChecksums > 1) {
                throw new IllegalStateException("Too many checksum incorrect cannot be recovered by parity");
            }

            if (nIncorrectChecksums == 1) {
                int incorrectBlockNumber = 0;
                List<Integer> correctBlockNumbers = new ArrayList();

                for (int j = 0; j < 4; ++j) {
                    if (blockResult.get(i).get(j).isEmpty()) {
                        incorrectBlockNumber = j;
                    } else {
                        correctBlockNumbers.add(j);
                    }
                }

                // The broken block is rebuilt as the XOR of the three valid ones
                StringBuilder correctBlock = new StringBuilder();

                // Only the 8 data digits and the first checksum digit are rebuilt, giving 9
                // characters of which only the first 8 are read below; the rebuild relies on the
                // four blocks of a group XORing to zero.
                for (int j = 0; j < 9; ++j) {
                    int parity = Character.getNumericValue(blockResult.get(i).get(correctBlockNumbers.get(0)).charAt(j)) ^
                            Character.getNumericValue(blockResult.get(i).get(correctBlockNumbers.get(1)).charAt(j)) ^
                            Character.getNumericValue(blockResult.get(i).get(correctBlockNumbers.get(2)).charAt(j));
                    correctBlock.append(parity);
                }

                blockResult.get(i).set(incorrectBlockNumber, correctBlock.toString());
            }
        }

        // Group i drops block 3 − i (group 0 drops block 3, group 3 drops block 0) and decodes the
        // other three in order, so each group yields 3 characters and the string has 12.
        for (int i = 0; i < 4; ++i) {
            int[] blockNumbers = new int[]{0, 1, 2};
            if (i == 1) {
                blockNumbers = new int[]{0, 1, 3};
            } else if (i == 2) {
                blockNumbers = new int[]{0, 2, 3};
            } else if (i == 3) {
                blockNumbers = new int[]{1, 2, 3};
            }

            for (int j = 0; j < 3; ++j) {
                int blockNumber = blockNumbers[j];
                String blockString = blockResult.get(i).get(blockNumber).substring(0, 8);
                int blockInt = Integer.parseInt(blockString, 2);
                // The mask index i*3 + j runs from 0 to 11, one per output character; group 1,
                // second block uses mask 4 | 64 = 68.
                char decodedChar = (char) xorMask(blockInt, i * 3 + j);
                result.append(decodedChar);
            }
        }

        return result.toString();
    }

    /**
     * Reads the rings filled by processImage and returns the decoded text, or null when a marker
     * check or decodeSymbols fails; the exception text is logged only in debug mode.
     */
    public static String processDigits() {
        String result = "\n";

        try {
            for (List<Cell> cells : rings) {
                for (int val = 0; val < cells.size(); ++val) {
                    Cell cell = cells.get(val);
                    // The dump logged below prints each ring on one line with a space after every
                    // 11 cells; it is logged at info level even when debug is off.
                    result = result + cell.value;
                    result = result + ((val + 1) % 11 == 0 ? " " : "");
                }

                result = result + "\n";
            }

            Log.i("OneIDCodeProcessor", "processDigits: " + result);

            // The outer ring's four markers must all be set; the inner ring's markers give the orientation
            if (rings.get(3).get(0).value == 1 && rings.get(3).get(11).value == 1 && rings.get(3).get(22).value == 1 && rings.get(3).get(33).value == 1) {
                Iterator<Integer> starts;
                // Exactly two neighbouring inner-ring markers must be set; the four accepted
                // patterns are the four rotations of the code, and each picks a start order
                // beginning at the earlier of the two set markers going round the ring (33 comes
                // before 0), so reading does not depend on how the code is turned. Any other
                // pattern throws.
                if (rings.get(0).get(0).value == 1 && rings.get(0).get(11).value == 1 && rings.get(0).get(22).value == 0 && rings.get(0).get(33).value == 0) {
                    starts = Arrays.asList(0, 11, 22, 33).iterator();
                } else if (rings.get(0).get(0).value == 1 && rings.get(0).get(11).value == 0 && rings.get(0).get(22).value == 0 && rings.get(0).get(33).value == 1) {
                    starts = Arrays.asList(33, 0, 11, 22).iterator();

                } else if (rings.get(0).get(0).value == 0 && rings.get(0).get(11).value == 0 && rings.get(0).get(22).value == 1 && rings.get(0).get(33).value == 1) {
                    starts = Arrays.asList(22, 33, 0, 11).iterator();

                } else {
                    if (rings.get(0).get(0).value != 0 || rings.get(0).get(11).value != 1 || rings.get(0).get(22).value != 1 || rings.get(0).get(33).value != 0) {
                        throw new IllegalStateException("Direction marker is not correct");
                    }

                    starts = Arrays.asList(11, 22, 33, 0).iterator();

                }

                List<List<Integer>> dataSymbols = new ArrayList();

                for (int i = 0; i < 4; ++i) {
                    dataSymbols.add(new ArrayList());
                }

                while (starts.hasNext()) {
                    int start = starts.next();

                    // Per start, rings 0 and 3 give cells start+1..start+10, skipping the marker
                    // cell, and rings 1 and 2 give start..start+4 and start+6..start+10, skipping
                    // the placeholder at start+5; each ring adds 10 bits per start and 40 in all.
                    dataSymbols.get(0).addAll(ringValues(0, start + 1, start + 10));
                    dataSymbols.get(1).addAll(ringValues(1, start, start + 4));
                    dataSymbols.get(1).addAll(ringValues(1, start + 6, start + 10));
                    dataSymbols.get(2).addAll(ringValues(2, start, start + 4));
                    dataSymbols.get(2).addAll(ringValues(2, start + 6, start + 10));
                    dataSymbols.get(3).addAll(ringValues(3, start + 1, start + 10));
                }

                // Rings are joined innermost first, giving the 160-value order decodeSymbols
                // expects.
                List<Integer> data = new ArrayList();

                for (List<Integer> ring : dataSymbols) {
                    data.addAll(ring);
                }

                result = decodeSymbols(data);
                return result;
            } else {
                throw new IllegalStateException("Top corner marker is not correct");
            }
        } catch (Exception e) {
            if (debug)
                Log.e("OneIDCodeProcessor", "Error in processDigits: " + e.getMessage());

            return null;
        }
    }

    /**
     * Picks four markers out of more than four: keeps the first point, then three times adds the
     * remaining point whose distances to the points already chosen differ least in total from the
     * median of all pairwise distances. Removes the chosen points from the list it is given; four
     * or fewer points come back as a copy.
     */
    public static List<Point> selectCorners(List<Point> mcs) {
        if (mcs.size() <= 4) {
            return new ArrayList(mcs);
        } else {
            List<Point> res = new ArrayList();
            List<Double> d = new ArrayList();

            for (int i = 0; i < mcs.size(); ++i) {
                for (int j = i + 1; j < mcs.size(); ++j) {
                    d.add(distance(mcs.get(i), mcs.get(j)));
                }
            }

            Collections.sort(d);
            // size/2 takes the upper median for an even count: 5 points give 10 distances and
            // index 5.
            double median = d.get(d.size() / 2);
            res.add(mcs.get(0));
            mcs.remove(0);

            for (int i = 0; i < 3; ++i) {
                Point p3 = null;
                double diff = Double.MAX_VALUE;

                for (Point mc : mcs) {
                    double curDiff = (double) 0.0F;

                    for (Point point : res) {
                        curDiff += Math.abs(distance(mc, point) - median);
                    }

                    // Strict < keeps the earliest point on ties.
                    if (curDiff < diff) {
                        diff = curDiff;
                        p3 = mc;
                    }
                }

                res.add(p3);
                mcs.remove(p3);
            }

            return res;
        }
    }

    /**
     * Runs detection on one RGBA frame using the caller's work mats, fills rings and returns
     * processDigits' text, or null when there are not exactly four markers after selection or any
     * step throws; dmat receives the debug overlay.
     */
    public static String processImage(Mat imageRGBA, Mat mGray, Mat imageEdges, List<MatOfPoint> mContours, Mat hierarchy, Mat dmat) {
        String result = null;

        Imgproc.cvtColor(imageRGBA, mGray, Imgproc.COLOR_RGBA2GRAY);
        Core.convertScaleAbs(mGray, mGray, 1.05, 0.0);
        // Pixels brighter than their 51×51 local mean minus 5 become 230, the rest 0.
        Imgproc.adaptiveThreshold(mGray, imageEdges, (double) 230.0F, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 51, (double) 5.0F);
        // RETR_TREE keeps the full nesting; row i of hierarchy is [next, previous, first child,
        // parent].
        Imgproc.findContours(imageEdges, mContours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);
        if (debug)
            dmat.setTo(new Scalar(0.0F, 0.0F, (double) 0.0F, 0.0F));

        List<Point> mcs = new ArrayList();
        ArrayList<Point> points = new ArrayList();
        double minOuter = (double) 1000.0F;
        double maxInner = (double) 0.0F;

        for (int i = 0; i < mContours.size(); ++i) {
            MatOfPoint contour = mContours.get(i);
            double[] contourHierarchy = hierarchy.get(0, i);
            Scalar color = new Scalar((double) 255.0F, (double) 255.0F, (double) 255.0F);
            // Unforced fit: only contours of area at least 7 that fill two thirds of their circle
            // count as dots.
            EnclosingCircle curCircle = fitEnclosingCircle(contour, false);

            if (curCircle != null) {
                // Every accepted dot, markers included, is later warped and matched against cells.
                points.add(curCircle.center);

                // A marker is a dot with both a parent and a child contour; the parent's circle
                // must be under 3 times its radius, the child's circle smaller than it, and the
                // two centres within 5 px on each axis.
                if (!(contourHierarchy[2] == (double) -1.0F) && !(contourHierarchy[3] == (double) -1.0F)) {
                    MatOfPoint innerContour = mContours.get((int) contourHierarchy[3]);
                    MatOfPoint outerContour = mContours.get((int) contourHierarchy[2]);
                    // Forced fits skip the size and fill tests, so parent and child only need a
                    // circle to compare.
                    EnclosingCircle innerCircle = fitEnclosingCircle(innerContour, true);
                    EnclosingCircle outerCircle = fitEnclosingCircle(outerContour, true);
                    if (innerCircle != null && outerCircle != null && innerCircle.radius / curCircle.radius < 3.0D && curCircle.radius / outerCircle.radius > 1.0D && Math.abs(innerCircle.center.x - outerCircle.center.x) < 5.0D && Math.abs(innerCircle.center.y - outerCircle.center.y) < 5.0D) {
                        // maxInner and minOuter are read only by the debug drawing.
                        maxInner = Math.max(maxInner, innerCircle.radius);
                        minOuter = Math.min(minOuter, outerCircle.radius);
                        mcs.add(curCircle.center);
                        // The first four markers are drawn in distinct colours, later ones stay
                        // white.
                        if (mcs.size() == 1)
                            color = new Scalar((double) 255.0F, (double) 0.0F, (double) 0.0F);

                        if (mcs.size() == 2)
                            color = new Scalar((double) 0.0F, (double) 255.0F, (double) 0.0F);

                        if (mcs.size() == 3)
                            color = new Scalar((double) 255.0F, (double) 255.0F, (double) 0.0F);

                        if (mcs.size() == 4)
                            color = new Scalar((double) 0.0F, (double) 0.0F, (double) 255.0F);
                    }
                }

                if (debug)
                    Imgproc.drawContours(dmat, mContours, i, color, 1, 8, hierarchy, 100);
            }
        }

        // More than four candidates are pruned to four; fewer than four leave rings untouched and
        // the result null.
        if (mcs.size() > 4) {
            mcs = selectCorners(mcs);
        }

        if (mcs.size() == 4) {
            try {
                // The midpoint of two midpoints is the mean of all four markers.
                Point centroid = midPoint(midPoint(mcs.get(0), mcs.get(1)), midPoint(mcs.get(2), mcs.get(3)));
                Point left_top = new Point();
                Point right_top = new Point();
                Point left_bottom = new Point();
                Point right_bottom = new Point();

                // Each marker is sorted into a quadrant around that mean; if two share a quadrant,
                // one overwrites the other and the empty quadrant keeps its new Point() with x =
                // 0, which the next check turns into an exception and a null result.
                for (Point p : mcs) {
                    if (p.x < centroid.x) {
                        if (p.y < centroid.y) {
                            left_top = p;
                        } else {
                            left_bottom = p;
                        }
                    } else if (p.y < centroid.y) {
                        right_top = p;
                    } else {
                        right_bottom = p;
                    }
                }

                if (left_top.x != (double) 0.0F && right_top.x != (double) 0.0F && left_bottom.x != (double) 0.0F && right_bottom.x != (double) 0.0F) {
                    left_top = new Point(left_top.x, left_top.y);
                    right_top = new Point(right_top.x, right_top.y);
                    right_bottom = new Point(right_bottom.x, right_bottom.y);
                    left_bottom = new Point(left_bottom.x, left_bottom.y);
                    MatOfPoint2f src = new MatOfPoint2f(new Point[]{left_top, right_top, right_bottom, left_bottom});
                    // Markers go to the corners of the 300 px square from (200, 200) to (500,
                    // 500), whose centre is the ring centre (350, 350), so cell coordinates apply
                    // directly to the warped dots.
                    MatOfPoint2f dst = new MatOfPoint2f(new Point[]{new Point((double) 200.0F, (double) 200.0F), new Point((double) 500.0F, (double) 200.0F), new Point((double) 500.0F, (double) 500.0F), new Point((double) 200.0F, (double) 500.0F)});
                    Mat T = Imgproc.getPerspectiveTransform(src, dst);
                    MatOfPoint2f minCirclesMats = new MatOfPoint2f();
                    minCirclesMats.fromList(points);
                    MatOfPoint2f resultMat = new MatOfPoint2f();
                    Core.perspectiveTransform(minCirclesMats, resultMat, T);

                    // Values are cleared before matching, so cells set by an earlier frame do not
                    // carry into this one.
                    for (List<Cell> ring : rings) {
                        for (Cell cell : ring) {
                            cell.value = 0;
                        }
                    }

                    Scalar color = new Scalar((double) 255.0F, (double) 0.0F, (double) 255.0F);

                    if (debug)
                        for (Point p : points) {
                            if (p.x < maxInner && p.x > minOuter)
                                Imgproc.circle(dmat, new Point(p.x * 0.5, p.y * 0.5), 2, color, -1);
                        }

                    // Mark every cell that has a detected dot within 4 px of its centre
                    for (Point p : resultMat.toArray()) {
                        boolean found = false;
                        double px = p.x;
                        double py = p.y;

                        for (List<Cell> ring : rings) {
                            for (Cell cell : ring) {
                                if (Math.sqrt(Math.pow(cell.x - px, (double) 2.0F) + Math.pow(cell.y - py, (double) 2.0F)) < (double) 4.0F) {
                                    cell.value = 1;
                                    found = true;
                                    // break leaves only the cell loop; found stops the ring loop,
                                    // so each dot marks at most one cell, the first within 4 px in
                                    // ring order.
                                    break;
                                }
                            }

                            if (found) {
                                break;
                            }
                        }

                        if (debug && found)
                            Imgproc.circle(dmat, new Point(px, py), 8, color, -1);
                    }

                    src.release();
                    dst.release();
                    T.release();
                    minCirclesMats.release();
                    resultMat.release();
                    // processDigits reads the rings just filled, so it must run after the matching
                    // above.
                    result = processDigits();
                } else {
                    throw new IllegalStateException("Marker position is not correct");
                }
            } catch (Exception e) {
                if (debug)
                    Log.e("OneIDCodeProcessor", "Error in processImage: " + e.getMessage());
            }
        }

        // Overlay of all cell centres, with the marker cells of rings 0 and 3 in a second colour;
        // placeholder cells at (0, 0) are skipped.
        if (debug)
            for (int ringI = 0; ringI < rings.size(); ++ringI) {
                List<Cell> ring = rings.get(ringI);

                for (int cellI = 0; cellI < ring.size(); ++cellI) {
                    Cell cell = ring.get(cellI);
                    if (cell.x != 0 || cell.y != 0) {
                        Scalar cellColor = new Scalar((double) 0.0F, (double) 255.0F, (double) 255.0F);
                        if ((ringI == 0 || ringI == 3) && (cellI == 0 || cellI == 11 || cellI == 22 || cellI == 33))
                            cellColor = new Scalar((double) 255.0F, (double) 0.0F, (double) 0.0F);

                        Imgproc.circle(dmat, new Point(cell.x, cell.y), 1, cellColor, -1);
                    }
                }
            }

        return result;
    }

    /**
     * Converts the bitmap to a Mat, runs processImage and releases the Mats it created; returns
     * null for a null bitmap or when decoding fails. The static debug flag is set before the null
     * check, so even that path changes it.
     */
    public static String decodeBitmapWithCallback(Bitmap bitmap, boolean enableDebug, OneIDCodeProcessor.BitmapCallback callback) {
        debug = enableDebug;
        if (bitmap == null) {
            return null;
        } else {
            String result = null;
            Mat originalMat = new Mat();
            Mat hierarchy = new Mat();
            try {
                Utils.bitmapToMat(bitmap, originalMat);
                Mat mGray = new Mat(originalMat.rows(), originalMat.cols(), CvType.CV_8UC4);
                Mat mBin = new Mat(originalMat.rows(), originalMat.cols(), CvType.CV_8UC1);
                Mat dmat = Mat.zeros(originalMat.rows(), originalMat.cols(), CvType.CV_8UC3);

                try {
                    List<MatOfPoint> mContours = new ArrayList();
                    // If processImage returns but a later debug step throws, the catch below logs
                    // it and the decoded result is still returned.
                    result = processImage(originalMat, mGray, mBin, mContours, hierarchy, dmat);
                    if (debug) {
                        Bitmap resultBitmap = Bitmap.createBitmap(dmat.cols(), dmat.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(dmat, resultBitmap);
                        if (callback != null) {
                            Mat rotatedMat = new Mat();

                            try {
                                // The callback gets the overlay turned 90° clockwise; rotatedMat
                                // is released even if the callback throws.
                                Core.rotate(dmat, rotatedMat, Core.ROTATE_90_CLOCKWISE);
                                Bitmap rotatedResultBitmap = Bitmap.createBitmap(rotatedMat.cols(), rotatedMat.rows(), Bitmap.Config.ARGB_8888);
                                Utils.matToBitmap(rotatedMat, rotatedResultBitmap);
                                callback.onBitmap(rotatedResultBitmap);
                            } finally {
                                rotatedMat.release();
                            }
                        }
                    }

                    // findContours allocates one native Mat per contour, so each is released here.
                    Iterator<MatOfPoint> contour = mContours.iterator();
                    while (contour.hasNext()) {
                        MatOfPoint matOfPoint = contour.next();
                        matOfPoint.release();
                    }
                } catch (Exception e) {
                    Log.e("OneIDCodeProcessor", e.getMessage(), e);
                } finally {
                    mGray.release();
                    mBin.release();
                    dmat.release();
                }
            } finally {
                originalMat.release();
                hierarchy.release();
            }
            return result;
        }
    }

    /**
     * Decodes without overlay or callback; it also resets the shared debug flag to false.
     */
    public static String decodeBitmap(Bitmap bitmap) {
        return decodeBitmapWithCallback(bitmap, false, null);
    }

    /**
     * One code cell: x and y are its centre in the normalised frame, value is 1 when a dot was
     * matched there and 0 otherwise; the no-argument form is the placeholder at (0, 0).
     */
    public static class Cell {
        public int value;
        public int x;
        public int y;

        public Cell() {
        }

        public Cell(int value, int x, int y) {
            this.value = value;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Centre and radius returned by fitEnclosingCircle.
     */
    public static class EnclosingCircle {
        public Point center;
        public double radius;

        public EnclosingCircle(Point center, double radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
