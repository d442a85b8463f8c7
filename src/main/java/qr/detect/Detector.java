package qr.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.aztec.AztecDetectorResult;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * <p>Locates the bull's-eye finder of a 2D code in an image and samples the code's grid,
 * even if the code is rotated or skewed.</p>
 */
public final class Detector {

    private final BitMatrix image;
    /**
     * Set by findCorners and extractParameters; detect calls these in order before the values are
     * read.
     */
    private boolean compact;
    private int layers;
    private int dataBlocks;
    private int iterations;
    private int rotation;

    public Detector(BitMatrix image) {
        this.image = image;
    }

    /**
     * Computes the distance in pixels between two points.
     *
     * @param pattern1 first pattern
     * @param pattern2 second pattern
     * @return distance in pixels
     */
    private static float pointDistance(ResultPoint pattern1, ResultPoint pattern2) {
        return MathUtils.distance(pattern1.getX(), pattern1.getY(), pattern2.getX(), pattern2.getY());
    }

    /**
     * Computes the distance between two points with integer coordinates.
     */
    private static float moduleDistance(Point pattern1, Point pattern2) {
        return MathUtils.distance(pattern1.getX(), pattern1.getY(), pattern2.getX(), pattern2.getY());
    }

    /**
     * <p>Walks outward from the center over the rings of the finder pattern and returns
     * the corners of the finder, expanded to its outer ring.</p>
     */
    private ResultPoint[] findCorners(Point center) throws NotFoundException {
        // Start with the center as all four corners
        Point corner1 = center;
        Point corner2 = center;
        Point corner3 = center;
        Point corner4 = center;

        boolean switched = true;

        // iterations is a field; the value it stops at is used later by extractParameters,
        // getAlignmentCorners and sampleGrid.
        for (iterations = 1; iterations < 9; iterations++) {

            // Trace the next ring outward in all four diagonal directions
            Point topRight = traceEdge(corner1, switched, 1, -1);
            Point bottomRight = traceEdge(corner2, switched, 1, 1);
            Point bottomLeft = traceEdge(corner3, switched, -1, 1);
            Point topLeft = traceEdge(corner4, switched, -1, -1);

            // Rings must grow evenly and have a uniform color
            if (iterations > 2) {
                // Example: iterations 3, old width 10, new width 16 gives 16*3/(10*5) = 0.96,
                // inside 0.75 to 1.25.
                double a = (moduleDistance(topLeft, topRight)*iterations)/(moduleDistance(corner4, corner1)*(iterations+2));
                // From the third ring on, a width out of range or a mixed-color ring ends the
                // trace; the first two rings are never checked.
                if (a < 0.75 || a > 1.25 || !validateFinder(topRight, bottomRight, bottomLeft, topLeft)) {
                    break;
                }
            }

            // Next ring has the opposite color
            switched = !switched;

            corner1 = topRight;
            corner2 = bottomRight;
            corner3 = bottomLeft;
            corner4 = topLeft;
        }

        // Only a stop at 5 (compact) or 7 is accepted; tracing all eight rings leaves 9 and fails.
        if (iterations == 5 || iterations == 7) {
            this.compact = iterations == 5;

            ResultPoint[] corners = new ResultPoint[4];
            // Each corner moves half a pixel outward along its diagonal.
            corners[0] = new ResultPoint(corner1.getX() + 0.5f, corner1.getY() - 0.5f);
            corners[1] = new ResultPoint(corner2.getX() + 0.5f, corner2.getY() + 0.5f);
            corners[2] = new ResultPoint(corner3.getX() - 0.5f, corner3.getY() + 0.5f);
            corners[3] = new ResultPoint(corner4.getX() - 0.5f, corner4.getY() - 0.5f);

            // Scales from 2*iterations-3 to 2*iterations modules, e.g. 7 to 10 for compact, 11 to
            // 14 otherwise.
            return expandCorners(corners, this.iterations*2-3, this.iterations*2);
        }
        throw NotFoundException.getNotFoundInstance();
    }

    // Reads rotation, layer count and data block count from the bits around the finder
    private void extractParameters(ResultPoint[] points) throws NotFoundException {
        // All four corners must lie inside the image before bits are read along the sides.
        if (!isInImage(points[0]) || !isInImage(points[1]) ||
                !isInImage(points[2]) || !isInImage(points[3])) {
            throw NotFoundException.getNotFoundInstance();
        }

        // 10 bits per side for compact, 14 otherwise.
        int length = 2 * iterations;

        // Get the bits along each side
        int[] dataLengths = new int[] {
                readLineBits(points[0], points[1], length),
                readLineBits(points[1], points[2], length),
                readLineBits(points[2], points[3], length),
                readLineBits(points[3], points[0], length)
        };

        // Find which side comes first
        this.rotation = findRotation(dataLengths, length);

        long ecLevelAndLines = 0;

        for (int i = 0; i < 4; i++) {
            // Sides are read starting with the one findRotation put first.
            int lineVal = dataLengths[(this.rotation + i) % 4];

            // Compact keeps bits 1 to 7 of each 10; otherwise bits 1 to 5 and 7 to 11 of each 14
            // are kept. That gives 28 or 40 bits, so a long is needed for the 40.
            if (this.compact) {
                // 7 data bits per side, corner bits skipped
                ecLevelAndLines = (ecLevelAndLines << 7) + ((lineVal >> 1) & 0x7f);
            } else {
                // 10 data bits per side, corner bits and middle bit skipped
                ecLevelAndLines = (ecLevelAndLines << 10) + (((lineVal >> 2) & 0x3e0) + ((lineVal >> 1) & 0x1f));
            }
        }

        // Error correct the parameter bits. Bit lengths are less for the compact version.
        int ecLevelAndlines = correctFormat(ecLevelAndLines, compact);

        // Compact gives 8 bits: layers 1 to 4 from the top 2, data blocks 1 to 64 from the low 6.
        // Otherwise 16 bits: layers 1 to 32 from the top 5, data blocks 1 to 2048 from the low 11.
        if (this.compact) {
            this.layers = (ecLevelAndlines >> 6) + 1;
            this.dataBlocks = (ecLevelAndlines & 0x3f) + 1;
        } else {
            this.layers = (ecLevelAndlines >> 11) + 1;
            this.dataBlocks = (ecLevelAndlines & 0x7ff) + 1;
        }
    }

    /**
     * Finds a candidate center point of the finder within the image.
     */
    private Point locateCenter() {
        ResultPoint initNorthWest, initSouthEast, initSouthWest, initNorthEast;

        try {
            // First pass searches the whole image; on failure, four edges are traced from 7 pixels
            // around the image middle.
            ResultPoint[] tmpCorn = new WhiteRectangleDetector(this.image).detect();

            initNorthWest = tmpCorn[0];
            initNorthEast = tmpCorn[1];
            initSouthWest = tmpCorn[2];
            initSouthEast = tmpCorn[3];
        } catch (NotFoundException sde) {
            // Fall back to tracing from around the middle of the image
            int width = image.getWidth();
            int height = image.getHeight();

            int middleX = width/2;
            int middleY = height/2;

            initNorthWest = traceEdge(new Point(middleX + 7, middleY - 7), false, 1, -1).toResultPoint();
            initNorthEast = traceEdge(new Point(middleX + 7, middleY + 7), false, 1, 1).toResultPoint();
            initSouthWest = traceEdge(new Point(middleX - 7, middleY + 7), false, -1, 1).toResultPoint();
            initSouthEast = traceEdge(new Point(middleX - 7, middleY - 7), false, -1, -1).toResultPoint();
        }

        // Find the middle
        int middleXf = MathUtils.round((initNorthWest.getX() + initSouthEast.getX() + initNorthEast.getX() + initSouthWest.getX()) / 4.0f);
        int middleYf = MathUtils.round((initNorthWest.getY() + initSouthEast.getY() + initNorthEast.getY() + initSouthWest.getY()) / 4.0f);

        ResultPoint northWest, northEast, southWest, southEast;

        // Second pass around the first estimate; the center is again the average of the four
        // corners found.
        try {
            // Limit check size.
            ResultPoint[] tmpCorn = new WhiteRectangleDetector(this.image, 15, middleXf, middleYf).detect();

            northWest = tmpCorn[0];
            northEast = tmpCorn[1];
            southWest = tmpCorn[2];
            southEast = tmpCorn[3];
        } catch (NotFoundException sde) {
            northWest = traceEdge(new Point(middleXf + 7, middleYf - 7), false, 1, -1).toResultPoint();
            northEast = traceEdge(new Point(middleXf + 7, middleYf + 7), false, 1, 1).toResultPoint();
            southWest = traceEdge(new Point(middleXf - 7, middleYf + 7), false, -1, 1).toResultPoint();
            southEast = traceEdge(new Point(middleXf - 7, middleYf - 7), false, -1, -1).toResultPoint();
        }

        // Find the middle
        middleXf = MathUtils.round((northWest.getX() + southEast.getX() + northEast.getX() + southWest.getX()) / 4.0f);
        middleYf = MathUtils.round((northWest.getY() + southEast.getY() + northEast.getY() + southWest.getY()) / 4.0f);

        return new Point(middleXf, middleYf);
    }

    // Expands the finder corners to the corners of the whole code
    private ResultPoint[] getAlignmentCorners(ResultPoint[] corners) {
        // Scales the finder corners from 2*iterations modules to the full dimension, e.g. 10 to 15
        // for a compact code with one layer.
        return expandCorners(corners, iterations*2, dimension());
    }

    // Expected corner bits for each of the four rotations; up to two wrong bits are accepted
    private static final int[] formatInfos = {
            0b111011100000,
            0b000111011100,
            0b100000111011,
            0b011100000111
    };

    /**
     * Splits the bits into 4-bit words, most significant first, and Reed-Solomon corrects them:
     * compact has 7 words with 2 data, otherwise 10 with 4 data. Uncorrectable input throws
     * NotFoundException.
     */
    private static int correctFormat(long lastBlock, boolean isMicro) throws NotFoundException {
        int lastBlocksCount = isMicro ? 7 : 10;

        int dataCodeWordsCount = isMicro ? 2 : 4;
        int ecBlocksCodeWordsCount = lastBlocksCount - dataCodeWordsCount;
        int[] lastBlocks = new int[lastBlocksCount];

        for (int i = lastBlocksCount-1; i >= 0; i--) {
            // The lowest 4 bits fill the last word.
            lastBlocks[i] = (int) lastBlock & 0xf;
            lastBlock >>= 4;
        }

        try {
            ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.AZTEC_PARAM);
            decoder.decode(lastBlocks, ecBlocksCodeWordsCount);
            int result = 0;
            for (int i = 0; i < dataCodeWordsCount; i++) {
                result = (result << 4) + lastBlocks[i];
            }
            return result;
        } catch (ReedSolomonException dse) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Determines the rotation from the corner bits of the four sides.
     */
    private static int findRotation(int[] linesValue, int lineSize) throws NotFoundException {

        // Collect the first two and the last bit of each side
        int bits = 0;
        // Each side contributes its first two bits and its last bit, 12 bits for four sides.
        for (int i : linesValue) {
            // Example: lineSize 10, side 0b1000000001 gives 0b10 from the shift, then 0b101 with
            // the last bit.
            bits = (bits << 3) + (((i >> (lineSize - 2)) << 1) + (i & 1));
        }

        // Move the last bit to the front
        bits = ((bits & 1) << 11) + (bits >> 1);

        // Compare the actual bits with the expected bits
        for (int i = 0; i < 4; i++) {
            // The first rotation within two differing bits wins.
            if (Integer.bitCount(formatInfos[i] ^ bits) <= 2) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }


    /**
     * Samples {@code lineSize} evenly spaced bits along the line from start to stop.
     */
    private int readLineBits(ResultPoint start, ResultPoint stop, int lineSize) {
        // Get the distance
        float dist = pointDistance(start, stop);
        // Samples are one step apart starting at start, so the last lands one step before stop.
        float length = dist / lineSize;

        float currentX = start.getX();
        float currentY = start.getY();

        float xMove = length * (stop.getX() - start.getX()) / dist;
        float yMove = length * (stop.getY() - start.getY()) / dist;

        int binaryNumber = 0;

        for (int i = 0; i < lineSize; i++) {

            if (image.get(MathUtils.round(currentX + (float)i * xMove), MathUtils.round(currentY + (float)i * yMove))) {
                // The first sample is the highest bit, e.g. with lineSize 10 sample 0 sets bit 9.
                binaryNumber |= 1 << (lineSize - i - 1);
            }
        }

        return binaryNumber;
    }

    /**
     * Checks that the ring through the four points has a uniform color.
     */
    private boolean validateFinder(Point initNorthWest, Point initSouthEast, Point initSouthWest, Point initNorthEast) {

        // Move the points slightly into the ring
        Point northWest = new Point(initNorthWest.getX() - 3, initNorthWest.getY() + 3);
        Point southWest = new Point(initSouthEast.getX() - 3, initSouthEast.getY() - 3);
        Point southEast = new Point(initSouthWest.getX() + 3, initSouthWest.getY() - 3);
        Point northEast = new Point(initNorthEast.getX() + 3, initNorthEast.getY() + 3);

        // findCorners passes top right, bottom right, bottom left and top left in that order, each
        // moved 3 pixels toward the center. All four sides must score the same nonzero value.
        int lineState = scoreLine(northEast, northWest);
        if (lineState != 0) {
            if (scoreLine(northWest, southWest) == lineState) {
                if (scoreLine(southWest, southEast) == lineState) {
                    if (scoreLine(southEast, northEast) == lineState) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 or -1 when the line between the points mostly has one color, 0 when it is mixed.
     */
    private int scoreLine(Point from, Point to) {

        final float dist = moduleDistance(from, to);
        final float xMove = (to.getX() - from.getX()) / dist;
        final float yMove = (to.getY() - from.getY()) / dist;

        // Check if module is black or white
        boolean startState = image.get(from.getX(), from.getY());

        // Counts steps whose pixel differs from the start pixel.
        int XsinModule = 0;

        float currentX = from.getX();
        float currentY = from.getY();

        for (int i = 0; i < Math.ceil(dist); i++) {
            currentX = currentX + xMove;
            currentY = currentY + yMove;

            if (image.get(MathUtils.round(currentX), MathUtils.round(currentY)) != startState) {
                XsinModule++;
            }
        }

        // Example: 20 pixels with 1 differing gives 0.05, a single color; 10 differing gives 0.5,
        // mixed.
        float surplus = XsinModule / dist;

        if (surplus > 0.1f && surplus < 0.9f) {
            return 0;
        }

        // 1 means mostly set pixels, -1 mostly unset, whichever the start pixel was.
        return surplus <= 0.1f == startState ? 1 : -1;

    }

    /**
     * Scales the square given by its corners from averageIterator to averageTotal modules around its center.
     */
    private static ResultPoint[] expandCorners(ResultPoint[] corners, int averageIterator, int averageTotal) {
        // Scales by averageTotal/averageIterator around each diagonal's midpoint, e.g. 10/7 for 7
        // to 10. The output keeps the input corner order.
        float halfA = (float)averageTotal/(averageIterator * 2.0f);

        float northWestcX = (corners[0].getX() - corners[2].getX());
        float northWestcY = (corners[0].getY() - corners[2].getY());
        float centerX = (corners[0].getX() + corners[2].getX()) / 2.0f;
        float centerY = (corners[0].getY() + corners[2].getY()) / 2.0f;

        float widthX = halfA * northWestcX;
        float widthY = halfA * northWestcY;
        ResultPoint WN = new ResultPoint(centerX + widthX, centerY + widthY);
        ResultPoint WS = new ResultPoint(centerX - widthX, centerY - widthY);

        float heightX =  (corners[1].getX() - corners[3].getX());
        float heightY =  (corners[1].getY() - corners[3].getY());
        centerX = (corners[1].getX() + corners[3].getX()) / 2.0f;
        centerY = (corners[1].getY() + corners[3].getY()) / 2.0f;

        float hNS = halfA * heightX;
        float vNS = halfA * heightY;

        return new ResultPoint[]{WN, new ResultPoint(centerX + hNS, centerY + vNS), WS, new ResultPoint(centerX - hNS, centerY - vNS)};
    }

    private int dimension() {
        if(this.compact) {
            // Compact: 15 to 27 modules for 1 to 4 layers.
            return 11 + 4 * layers;
        }
        else if (layers <= 4) {
            return 15 + 4 * layers;
        } else {
            // Example: 5 layers give 15+20+2 = 37; 12 layers give 15+48+4 = 67.
            return 15 + 4 * layers + 2 * ((layers - 4)/8 + 1);
        }
    }

    /**
     * Walks from start in the given direction while the color stays the same and
     * returns the last point that still has that color.
     */
    private Point traceEdge(Point start, boolean state, int dx, int dy) {

        // Each walk overshoots by one step and steps back, so the returned point still has the
        // color state.
        int currentX = start.getX() + dx;
        int currentY = start.getY() + dy;

        // Move diagonally first
        while (isInside(currentX, currentY) && image.get(currentX, currentY) == state) {
            currentX += dx;
            currentY += dy;
        }

        currentX -= dx;
        currentY -= dy;

        // Then horizontally
        while (isInside(currentX, currentY) && image.get(currentX, currentY) == state) {
            currentX += dx;
        }

        currentX -= dx;

        // Then vertically
        while (isInside(currentX, currentY) && image.get(currentX, currentY) == state) {
            currentY += dy;
        }

        return new Point(currentX, currentY - dy);
    }

    private boolean isInside(int x, int y) {
        return x >= 0 && x < image.getWidth() && y > 0 && y < image.getHeight();
    }

    private boolean isInImage(ResultPoint point) {
        // Rounds to the nearest pixel before the bounds check.
        int x = MathUtils.round(point.getX());
        int y = MathUtils.round(point.getY());
        return isInside(x,y);
    }

    /**
     * Container class.
     */
    static final class Point {
        private final int x;
        private final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        int getX() {
            return this.x;
        }

        int getY() {
            return this.y;
        }

        ResultPoint toResultPoint() {
            return new ResultPoint(getX(), getY());
        }

        @Override
        public String toString() {
            return "<" + this.x + " " + this.y + '>';
        }
    }

    /**
     * Samples the code's grid from the image.
     */
    private BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft,
                                 ResultPoint topRight,
                                 ResultPoint bottomRight,
                                 ResultPoint bottomLeft) throws NotFoundException {
        GridSampler transform = GridSampler.getInstance();

        int modules = this.dimension();

        // Finder corners sit iterations modules either side of the grid center, e.g. 2.5 and 12.5
        // for a 15-module code with iterations 5.
        float On = modules/2.0f - iterations;
        float Tn = modules/2.0f + iterations;

        return transform.sampleGrid(image,
                modules,
                modules,
                On,
                On,
                Tn,
                On,
                Tn,
                Tn,
                On,
                Tn,
                topLeft.getX(),
                topLeft.getY(),
                topRight.getX(),
                topRight.getY(),
                bottomRight.getX(),
                bottomRight.getY(),
                bottomLeft.getX(),
                bottomLeft.getY());
    }

    /**
     * Detects the code and samples its grid.
     *
     * @param mirrored whether the image is mirrored
     */
    public AztecDetectorResult detect(boolean mirrored) throws NotFoundException {
        // findCorners sets compact and iterations; extractParameters needs them and sets rotation,
        // layers and dataBlocks, which sampling then uses.
        ResultPoint[] corners = findCorners(locateCenter());

        if (mirrored) {
            // Mirroring swaps corners 0 and 2, reversing the side order.
            ResultPoint temp = corners[0];
            corners[0] = corners[2];
            corners[2] = temp;
        }

        extractParameters(corners);

        BitMatrix bits = sampleGrid(image,
                corners[rotation % 4],
                corners[(rotation + 1) % 4],
                corners[(rotation + 2) % 4],
                corners[(rotation + 3) % 4]);

        // Alignment corners keep the unrotated corner order.
        ResultPoint[] alignmentCorners = getAlignmentCorners(corners);

        return new AztecDetectorResult(bits, alignmentCorners, compact, dataBlocks, layers);
    }
}
