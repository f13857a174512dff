/*
 * Rates a VO2 max score against age- and sex-specific threshold tables and returns either a 0–100
 * percentile or a fitness age. VO2MaxSetTable fills three shared static arrays: a list of band
 * indices and one 8x8 table per sex. Both public lookups call it first, so they need no separate
 * setup call. Each lookup finds the table row whose age range holds the given age, then finds the
 * score's band in that row and interpolates linearly inside it. The percentile scans every grade
 * column of one row, while the fitness age reads only the fair-to-good band and may move to other
 * age rows to find a match.
 */
package com.caldavan.fitness;

public class VO2MAX_cal {

    /**
     * Fills column 1 as the floor of the lowest band, and pads entries that no band search is
     * meant to match.
     */
    private static final float ZERO = 0.0f;
    /**
     * Serves both as the percent scale in the arithmetic and as the value of column 7, the upper
     * edge of the top score band.
     */
    private static final float HUNDREDPERCENT = 100.00f;

    /**
     * Lower age bounds of the eight table rows. A row covers ages from its bound up to, but not
     * including, the next row's bound, so ages of 120 and over, and negative ages, fall in no row.
     */
    private static final float AGELEVEL0 = 0.00f;
    private static final float AGELEVEL1 = 13.00f;
    private static final float AGELEVEL2 = 20.00f;
    private static final float AGELEVEL3 = 30.00f;
    private static final float AGELEVEL4 = 40.00f;
    private static final float AGELEVEL5 = 50.00f;
    private static final float AGELEVEL6 = 60.00f;
    private static final float AGELEVEL7 = 120.00f;
    
    /**
     * The suffix N of each threshold constant is the age row it is stored in: LEVEL1 covers ages
     * 13 to 19 and LEVEL6 covers 60 to 119. Within a row the grades rise from poor to superior,
     * and the band search needs them to rise so that each band is non-empty.
     */
    private static final float POORMALELEVEL1 = 35.00f;
    private static final float POORMALELEVEL2 = 33.00f;
    private static final float POORMALELEVEL3 = 31.50f;
    private static final float POORMALELEVEL4 = 30.20f;
    private static final float POORMALELEVEL5 = 26.10f;
    private static final float POORMALELEVEL6 = 20.50f;

    private static final float FAIRMALELEVEL1 = 38.40f;
    private static final float FAIRMALELEVEL2 = 36.50f;
    private static final float FAIRMALELEVEL3 = 35.50f;
    private static final float FAIRMALELEVEL4 = 33.60f;
    private static final float FAIRMALELEVEL5 = 31.00f;
    private static final float FAIRMALELEVEL6 = 26.10f;
    
    private static final float GOODMALELEVEL1 = 45.20f;
    private static final float GOODMALELEVEL2 = 42.50f;
    private static final float GOODMALELEVEL3 = 41.00f;
    private static final float GOODMALELEVEL4 = 39.00f;
    private static final float GOODMALELEVEL5 = 35.80f;
    private static final float GOODMALELEVEL6 = 32.30f;

    private static final float EXCELLENTMALELEVEL1 = 51.00f;
    private static final float EXCELLENTMALELEVEL2 = 46.50f;
    private static final float EXCELLENTMALELEVEL3 = 45.00f;
    private static final float EXCELLENTMALELEVEL4 = 43.80f;
    private static final float EXCELLENTMALELEVEL5 = 41.00f;
    private static final float EXCELLENTMALELEVEL6 = 36.50f;
    
    private static final float SUPERIORMALELEVEL1 = 55.90f;
    private static final float SUPERIORMALELEVEL2 = 52.40f;
    private static final float SUPERIORMALELEVEL3 = 49.40f;
    private static final float SUPERIORMALELEVEL4 = 48.00f;
    private static final float SUPERIORMALELEVEL5 = 45.30f;
    private static final float SUPERIORMALELEVEL6 = 44.20f;
    
    private static final float POORFEMALELEVEL1 = 25.00f;
    private static final float POORFEMALELEVEL2 = 23.60f;
    private static final float POORFEMALELEVEL3 = 22.80f;
    private static final float POORFEMALELEVEL4 = 21.00f;
    private static final float POORFEMALELEVEL5 = 20.20f;
    private static final float POORFEMALELEVEL6 = 17.50f;

    private static final float FAIRFEMALELEVEL1 = 31.00f;
    private static final float FAIRFEMALELEVEL2 = 29.00f;
    private static final float FAIRFEMALELEVEL3 = 27.00f;
    private static final float FAIRFEMALELEVEL4 = 24.50f;
    private static final float FAIRFEMALELEVEL5 = 22.80f;
    private static final float FAIRFEMALELEVEL6 = 20.20f;
    
    private static final float GOODFEMALELEVEL1 = 35.00f;
    private static final float GOODFEMALELEVEL2 = 33.00f;
    private static final float GOODFEMALELEVEL3 = 31.00f;
    private static final float GOODFEMALELEVEL4 = 29.00f;
    private static final float GOODFEMALELEVEL5 = 27.00f;
    private static final float GOODFEMALELEVEL6 = 24.50f;

    private static final float EXCELLENTFEMALELEVEL1 = 39.00f;
    private static final float EXCELLENTFEMALELEVEL2 = 37.00f;
    private static final float EXCELLENTFEMALELEVEL3 = 35.70f;
    private static final float EXCELLENTFEMALELEVEL4 = 32.90f;
    private static final float EXCELLENTFEMALELEVEL5 = 31.50f;
    private static final float EXCELLENTFEMALELEVEL6 = 30.30f;
    
    private static final float SUPERIORFEMALELEVEL1 = 41.90f;
    private static final float SUPERIORFEMALELEVEL2 = 41.00f;
    private static final float SUPERIORFEMALELEVEL3 = 40.00f;
    private static final float SUPERIORFEMALELEVEL4 = 36.90f;
    private static final float SUPERIORFEMALELEVEL5 = 35.70f;
    private static final float SUPERIORFEMALELEVEL6 = 31.40f;

    /**
     * Band indices 0 to 5, kept as floats; the percentile casts them back to int and multiplies
     * them by the band width.
     */
    private static final float VERYPOOR = 0.00f;
    private static final float POOR = 1.00f;
    private static final float FAIR = 2.00f;
    private static final float GOOD = 3.00f;
    private static final float EXCELLENT = 4.00f;
    private static final float SUPERIOR = 5.00f;

    /**
     * Index j-1 holds the band index for table column j. Its length of six also sets the male band
     * width of 100/6.
     */
    static float levelVO2MaxTabel[] = new float[6];
    
    // Rows are age groups (column 0 is the lower age bound); columns 2..6 are the poor..superior thresholds.
    static float femaleVO2MaxTable[][] = new float[8][8];
    static float maleVO2MaxTable[][] = new float[8][8];


    /**
     * Writes every threshold from the constants above into the shared static arrays. Both lookups
     * call it on entry, so any change made to the arrays between calls is overwritten. The
     * percentile never reads row 0, but the fitness age does, and there its fair and good entries
     * are 100. Row 7 serves as the upper age bound of row 6.
     */
    public static void VO2MaxSetTable()
    {
        levelVO2MaxTabel[0] = VERYPOOR;
        levelVO2MaxTabel[1] = POOR;
        levelVO2MaxTabel[2] = FAIR;
        levelVO2MaxTabel[3] = GOOD;
        levelVO2MaxTabel[4] = EXCELLENT;
        levelVO2MaxTabel[5] = SUPERIOR;
        
        // Column 0 holds the age bounds, read as [i][0] <= age < [i+1][0].
        femaleVO2MaxTable[0][0] = AGELEVEL0;
        femaleVO2MaxTable[1][0] = AGELEVEL1;
        femaleVO2MaxTable[2][0] = AGELEVEL2;
        femaleVO2MaxTable[3][0] = AGELEVEL3;
        femaleVO2MaxTable[4][0] = AGELEVEL4;
        femaleVO2MaxTable[5][0] = AGELEVEL5;
        femaleVO2MaxTable[6][0] = AGELEVEL6;
        femaleVO2MaxTable[7][0] = AGELEVEL7;
        
        // With column 1 at zero, the percentile's first band, j=1, runs from 0 up to the poor
        // threshold.
        femaleVO2MaxTable[0][1] = ZERO;
        femaleVO2MaxTable[1][1] = ZERO;
        femaleVO2MaxTable[2][1] = ZERO;
        femaleVO2MaxTable[3][1] = ZERO;
        femaleVO2MaxTable[4][1] = ZERO;
        femaleVO2MaxTable[5][1] = ZERO;
        femaleVO2MaxTable[6][1] = ZERO;
        femaleVO2MaxTable[7][1] = ZERO;
        
        femaleVO2MaxTable[0][2] = HUNDREDPERCENT;
        femaleVO2MaxTable[1][2] = POORFEMALELEVEL1;
        femaleVO2MaxTable[2][2] = POORFEMALELEVEL2;
        femaleVO2MaxTable[3][2] = POORFEMALELEVEL3;
        femaleVO2MaxTable[4][2] = POORFEMALELEVEL4;
        femaleVO2MaxTable[5][2] = POORFEMALELEVEL5;
        femaleVO2MaxTable[6][2] = POORFEMALELEVEL6;
        femaleVO2MaxTable[7][2] = ZERO;
        
        femaleVO2MaxTable[0][3] = HUNDREDPERCENT;
        femaleVO2MaxTable[1][3] = FAIRFEMALELEVEL1;
        femaleVO2MaxTable[2][3] = FAIRFEMALELEVEL2;
        femaleVO2MaxTable[3][3] = FAIRFEMALELEVEL3;
        femaleVO2MaxTable[4][3] = FAIRFEMALELEVEL4;
        femaleVO2MaxTable[5][3] = FAIRFEMALELEVEL5;
        femaleVO2MaxTable[6][3] = FAIRFEMALELEVEL6;
        femaleVO2MaxTable[7][3] = ZERO;
        
        femaleVO2MaxTable[0][4] = HUNDREDPERCENT;
        femaleVO2MaxTable[1][4] = GOODFEMALELEVEL1;
        femaleVO2MaxTable[2][4] = GOODFEMALELEVEL2;
        femaleVO2MaxTable[3][4] = GOODFEMALELEVEL3;
        femaleVO2MaxTable[4][4] = GOODFEMALELEVEL4;
        femaleVO2MaxTable[5][4] = GOODFEMALELEVEL5;
        femaleVO2MaxTable[6][4] = GOODFEMALELEVEL6;
        femaleVO2MaxTable[7][4] = ZERO;

        femaleVO2MaxTable[0][5] = HUNDREDPERCENT;
        femaleVO2MaxTable[1][5] = EXCELLENTFEMALELEVEL1;
        femaleVO2MaxTable[2][5] = EXCELLENTFEMALELEVEL2;
        femaleVO2MaxTable[3][5] = EXCELLENTFEMALELEVEL3;
        femaleVO2MaxTable[4][5] = EXCELLENTFEMALELEVEL4;
        femaleVO2MaxTable[5][5] = EXCELLENTFEMALELEVEL5;
        femaleVO2MaxTable[6][5] = EXCELLENTFEMALELEVEL6;
        femaleVO2MaxTable[7][5] = ZERO;
        
        femaleVO2MaxTable[0][6] = HUNDREDPERCENT;
        femaleVO2MaxTable[1][6] = SUPERIORFEMALELEVEL1;
        femaleVO2MaxTable[2][6] = SUPERIORFEMALELEVEL2;
        femaleVO2MaxTable[3][6] = SUPERIORFEMALELEVEL3;
        femaleVO2MaxTable[4][6] = SUPERIORFEMALELEVEL4;
        femaleVO2MaxTable[5][6] = SUPERIORFEMALELEVEL5;
        femaleVO2MaxTable[6][6] = SUPERIORFEMALELEVEL6;
        femaleVO2MaxTable[7][6] = ZERO;
        
        // Column 7 caps the top band, so in the percentile a score of 100 or more matches no band.
        femaleVO2MaxTable[0][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[1][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[2][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[3][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[4][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[5][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[6][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[7][7] = HUNDREDPERCENT;
        
      

        maleVO2MaxTable[0][0] = AGELEVEL0;
        maleVO2MaxTable[1][0] = AGELEVEL1;
        maleVO2MaxTable[2][0] = AGELEVEL2;
        maleVO2MaxTable[3][0] = AGELEVEL3;
        maleVO2MaxTable[4][0] = AGELEVEL4;
        maleVO2MaxTable[5][0] = AGELEVEL5;
        maleVO2MaxTable[6][0] = AGELEVEL6;
        maleVO2MaxTable[7][0] = AGELEVEL7;
        
        maleVO2MaxTable[0][1] = ZERO;
        maleVO2MaxTable[1][1] = ZERO;
        maleVO2MaxTable[2][1] = ZERO;
        maleVO2MaxTable[3][1] = ZERO;
        maleVO2MaxTable[4][1] = ZERO;
        maleVO2MaxTable[5][1] = ZERO;
        maleVO2MaxTable[6][1] = ZERO;
        maleVO2MaxTable[7][1] = ZERO;
        
        maleVO2MaxTable[0][2] = ZERO;
        maleVO2MaxTable[1][2] = POORMALELEVEL1;
        maleVO2MaxTable[2][2] = POORMALELEVEL2;
        maleVO2MaxTable[3][2] = POORMALELEVEL3;
        maleVO2MaxTable[4][2] = POORMALELEVEL4;
        maleVO2MaxTable[5][2] = POORMALELEVEL5;
        maleVO2MaxTable[6][2] = POORMALELEVEL6;
        maleVO2MaxTable[7][2] = ZERO;
        
        maleVO2MaxTable[0][3] = HUNDREDPERCENT;
        maleVO2MaxTable[1][3] = FAIRMALELEVEL1;
        maleVO2MaxTable[2][3] = FAIRMALELEVEL2;
        maleVO2MaxTable[3][3] = FAIRMALELEVEL3;
        maleVO2MaxTable[4][3] = FAIRMALELEVEL4;
        maleVO2MaxTable[5][3] = FAIRMALELEVEL5;
        maleVO2MaxTable[6][3] = FAIRMALELEVEL6;
        maleVO2MaxTable[7][3] = ZERO;
        
        maleVO2MaxTable[0][4] = HUNDREDPERCENT;
        maleVO2MaxTable[1][4] = GOODMALELEVEL1;
        maleVO2MaxTable[2][4] = GOODMALELEVEL2;
        maleVO2MaxTable[3][4] = GOODMALELEVEL3;
        maleVO2MaxTable[4][4] = GOODMALELEVEL4;
        maleVO2MaxTable[5][4] = GOODMALELEVEL5;
        maleVO2MaxTable[6][4] = GOODMALELEVEL6;
        maleVO2MaxTable[7][4] = ZERO;

        maleVO2MaxTable[0][5] = HUNDREDPERCENT;
        maleVO2MaxTable[1][5] = EXCELLENTMALELEVEL1;
        maleVO2MaxTable[2][5] = EXCELLENTMALELEVEL2;
        maleVO2MaxTable[3][5] = EXCELLENTMALELEVEL3;
        maleVO2MaxTable[4][5] = EXCELLENTMALELEVEL4;
        maleVO2MaxTable[5][5] = EXCELLENTMALELEVEL5;
        maleVO2MaxTable[6][5] = EXCELLENTMALELEVEL6;
        maleVO2MaxTable[7][5] = ZERO;
        
        maleVO2MaxTable[0][6] = HUNDREDPERCENT;
        maleVO2MaxTable[1][6] = SUPERIORMALELEVEL1;
        maleVO2MaxTable[2][6] = SUPERIORMALELEVEL2;
        maleVO2MaxTable[3][6] = SUPERIORMALELEVEL3;
        maleVO2MaxTable[4][6] = SUPERIORMALELEVEL4;
        maleVO2MaxTable[5][6] = SUPERIORMALELEVEL5;
        maleVO2MaxTable[6][6] = SUPERIORMALELEVEL6;
        maleVO2MaxTable[7][6] = ZERO;      
        
        maleVO2MaxTable[0][7] = HUNDREDPERCENT;
        maleVO2MaxTable[1][7] = HUNDREDPERCENT;
        maleVO2MaxTable[2][7] = HUNDREDPERCENT;
        maleVO2MaxTable[3][7] = HUNDREDPERCENT;
        maleVO2MaxTable[4][7] = HUNDREDPERCENT;
        maleVO2MaxTable[5][7] = HUNDREDPERCENT;
        maleVO2MaxTable[6][7] = HUNDREDPERCENT;
        femaleVO2MaxTable[7][7] = HUNDREDPERCENT;
    }



    /**
     * Splits the output scale into six bands of equal width and adds the score's proportional
     * position inside its band. Returns 0 when the age is outside 0..119 or the score is negative
     * or at least 100. A null isFemale throws NullPointerException when it is unboxed.
     */
    public static int VO2MaxGetPercentile(int age, int Vo2MaxScore, Boolean isFemale)
    {
        // Remains 0 whenever no age row or no band matches.
        int percentile = 0;
        VO2MaxSetTable();

        // Rows 0..6 and columns 1..6 are searched because each test also reads index +1, which
        // must stay inside the 8-wide arrays.
        int parseFactor = 7;
        int parseX = 1;
        int parseY = 1;

        float percentileLevel = 0;


        int VO2MaxLavel = 0;
        float percenFromGroup = 0;
        float smallPercentile = 0;

        float fVo2max = 0;

        if(isFemale == true)
        {
            for (int i = 0; i < parseFactor; i++) {

                if (age >= femaleVO2MaxTable[i][0] && age < femaleVO2MaxTable[i + 1][0]) {

                    // Ages under 13 use the 13-to-19 row, because the percentile needs real
                    // thresholds and row 0 has none.
                    if(i == 0)
                        parseX = 1;
                    else
                        parseX = i;

                    for (int j = 1; j < parseFactor; j++) {
                        // Bands are half-open, so a score equal to a threshold belongs to the
                        // higher band.
                        if (Vo2MaxScore >= femaleVO2MaxTable[parseX][j] && Vo2MaxScore < femaleVO2MaxTable[parseX][j + 1]) {

                            // Female bands are a fixed 16 points wide, unlike the male 100/6, so
                            // the top female band ends at 96.
                            percentileLevel = 16.0f;
                            VO2MaxLavel = (int) levelVO2MaxTabel[j - 1];

                            // Example: female, age 25, score 30 uses row 2. The score falls in
                            // band j=3, from 29 to 33, with level 2. The position is
                            // (30-29)/(33-29)*100 = 25, which adds 0.25*16 = 4 to 2*16, giving 36.
                            percenFromGroup = ((Vo2MaxScore - femaleVO2MaxTable[parseX][j]) / (femaleVO2MaxTable[parseX][j + 1] - femaleVO2MaxTable[parseX][j])) *HUNDREDPERCENT;

                            smallPercentile = (percenFromGroup / HUNDREDPERCENT) * percentileLevel;
                            fVo2max= VO2MaxLavel *percentileLevel + smallPercentile;

                            // Caps the value at 100, then the int cast truncates toward zero, so
                            // 53.47 becomes 53.
                            if(fVo2max >100)
                                fVo2max = HUNDREDPERCENT;


                            percentile = (int)fVo2max;
                            return percentile;

                        }
                    }

                }
            }
        }
        else
        {
            for(int i=0; i<parseFactor; i++) {

                if (age >= maleVO2MaxTable[i][0] && age < maleVO2MaxTable[i + 1][0]) {

                    if(i == 0)
                        parseY = 1;
                    else
                        parseY = i;

                    for (int j = 1; j < parseFactor; j++) {
                        if (Vo2MaxScore >= maleVO2MaxTable[parseY][j] && Vo2MaxScore < maleVO2MaxTable[parseY][j + 1]) {

                            // 100/6 gives about 16.67 points per band, taken from the six entries
                            // of levelVO2MaxTabel.
                            percentileLevel = HUNDREDPERCENT / levelVO2MaxTabel.length;
                            VO2MaxLavel = (int) levelVO2MaxTabel[j - 1];

                            // Example: male, age 45, score 40 uses row 4. The score falls in band
                            // j=4, from 39 to 43.8, with level 3. The position is 1/4.8, which
                            // adds about 3.47 to 3*16.67 = 50, giving 53 after truncation.
                            percenFromGroup = (((float)(Vo2MaxScore - maleVO2MaxTable[parseY][j])) / (maleVO2MaxTable[parseY][j + 1] - maleVO2MaxTable[parseY][j])) *HUNDREDPERCENT;


                            smallPercentile = (percenFromGroup / HUNDREDPERCENT) * percentileLevel;

                            fVo2max = VO2MaxLavel *percentileLevel + smallPercentile;
                            if(fVo2max > 100)
                                fVo2max = HUNDREDPERCENT;

                            percentile = (int)fVo2max;
                            return percentile;


                        }
                    }

                }
            }
        }

        // Reached only when the age falls in no row or the score falls in no band of that row.
        return percentile;
    }


    /**
     * Maps the score onto an age through a row's fair-to-good band, columns 3 and 4. A score at
     * the good threshold gives the row's lower age bound, and a score at the fair threshold gives
     * the next row's bound, with linear steps between. It tries the caller's own age row first. It
     * then searches older rows for lower scores or younger rows for higher ones, returning on the
     * first row whose band holds the score. A null isFemale throws NullPointerException when it is
     * unboxed.
     */
    public static int VO2MaxGetFitnessAgeWithAge(int age, int Vo2MaxScore, Boolean isFemale)
    {
        float fitnessAge = 0;
        VO2MaxSetTable();

        int parseFactor = 7;

        // Checked before any lookup, so a zero score returns 0 instead of an age.
        if(Vo2MaxScore == 0)
            return 0;

        // Only two columns are read: scopeLine selects the fair threshold and scopeLine+1 the good
        // one.
        int scopeLine =3;
        if(isFemale == true)
        {
            for (int i = 0; i <= parseFactor-1; i++) {

                if (age >= femaleVO2MaxTable[i][0] && age < femaleVO2MaxTable[i + 1][0]) {

                    scopeLine = 3;

                    // Unlike the percentile, ages under 13 stay in row 0, whose fair and good
                    // entries are 100. A score under 100 therefore goes to the older-row search,
                    // which starts at row 1.
                    int VO2MaxLavelAge = (int) femaleVO2MaxTable[i][0];

                    // Both ends are inclusive here, unlike the percentile bands.
                    if(Vo2MaxScore >= femaleVO2MaxTable[i][scopeLine] && Vo2MaxScore <= femaleVO2MaxTable[i][scopeLine+1])
                    {

                        float gap = femaleVO2MaxTable[i][scopeLine+1] - femaleVO2MaxTable[i][scopeLine];
                        // The fraction is reversed, so a higher score gives a younger age.
                        // Example: female, age 35, score 29 uses row 3, which runs from 27 to 31.
                        // perc is 100-50 = 50, and the result is 30 + (10/100)*50 = 35.
                        float perc = HUNDREDPERCENT - (((float) Vo2MaxScore - femaleVO2MaxTable[i][scopeLine])/gap) * HUNDREDPERCENT;
                        float nextGap = femaleVO2MaxTable[i + 1][0] - femaleVO2MaxTable[i][0];

                        fitnessAge = VO2MaxLavelAge + (nextGap / HUNDREDPERCENT) * perc;
                        return (int) fitnessAge;
                    }
                    else
                    {
                        if(Vo2MaxScore < femaleVO2MaxTable[i][scopeLine])
                        {
                            // Lower scores search older rows, whose thresholds fall with age.
                            // Neighbouring bands overlap, so the youngest matching row wins.
                            for(int j=i+1; j<=parseFactor-1; j++)
                            {
                                // Example: female, age 35, score 25 is below row 3's fair
                                // threshold of 27 but inside row 4's range of 24.5 to 29. perc is
                                // 100 - (0.5/4.5)*100, about 88.9, so the result is 40 + 8.89,
                                // which gives 48.
                                if(Vo2MaxScore >= femaleVO2MaxTable[j][scopeLine] && Vo2MaxScore <= femaleVO2MaxTable[j][scopeLine+1])
                                {
                                    float gap = femaleVO2MaxTable[j][scopeLine+1] - femaleVO2MaxTable[j][scopeLine];
                                    float perc = HUNDREDPERCENT- (((float) Vo2MaxScore - femaleVO2MaxTable[j][scopeLine])/gap) * HUNDREDPERCENT;
                                    // For row 6 the next bound is 120, so that row spans 60 years
                                    // and a fitness age can reach 120.
                                    float nextGap = femaleVO2MaxTable[j + 1][0] - femaleVO2MaxTable[j][0];


                                    fitnessAge = femaleVO2MaxTable[j][0] + (nextGap / HUNDREDPERCENT) * perc;
                                    return (int) fitnessAge;

                                }
                            }
                            // off the table: the oldest age for a score below the oldest group, else the youngest
                            return (int) (Vo2MaxScore < femaleVO2MaxTable[parseFactor-1][scopeLine] ? femaleVO2MaxTable[parseFactor][0] : femaleVO2MaxTable[1][0]);
                        }
                        else
                        {
                            // Higher scores search younger rows, nearest first. The j > 0 test
                            // skips row 0, so the youngest computed age starts at row 1.
                            for(int j=i-1; j>0; j--)
                            {
                                if(Vo2MaxScore >= femaleVO2MaxTable[j][scopeLine] && Vo2MaxScore <= femaleVO2MaxTable[j][scopeLine+1])
                                {
                                    float gap = femaleVO2MaxTable[j][scopeLine+1] - femaleVO2MaxTable[j][scopeLine];
                                    float perc = HUNDREDPERCENT - (((float) Vo2MaxScore - femaleVO2MaxTable[j][scopeLine])/gap) * HUNDREDPERCENT;
                                    float nextGap = femaleVO2MaxTable[j + 1][0] - femaleVO2MaxTable[j][0];


                                    fitnessAge = femaleVO2MaxTable[j][0] + (nextGap / HUNDREDPERCENT) * perc;
                                    return (int) fitnessAge;

                                }
                            }
                            return (int) femaleVO2MaxTable[1][0]; // above every younger group: the youngest age
                        }

                    }

                }
            }
        }
        else
        {
            for (int i = 0; i <= parseFactor-1; i++) {

                // Same row search as the female branch, run on the male thresholds.
                if (age >= maleVO2MaxTable[i][0] && age < maleVO2MaxTable[i + 1][0]) {

                    scopeLine = 3;

                    int VO2MaxLavelAge = (int) maleVO2MaxTable[i][0];

                    if(Vo2MaxScore >= maleVO2MaxTable[i][scopeLine] && Vo2MaxScore <= maleVO2MaxTable[i][scopeLine+1])
                    {
                        // Example: male, age 45, score 36 falls in row 4's range of 33.6 to 39.
                        // perc is 100 - (2.4/5.4)*100, about 55.6, so the result is 40 + 5.56,
                        // which gives 45.
                        float gap = maleVO2MaxTable[i][scopeLine+1] - maleVO2MaxTable[i][scopeLine];
                        float perc = HUNDREDPERCENT- (((float) Vo2MaxScore - maleVO2MaxTable[i][scopeLine])/gap) * HUNDREDPERCENT;
                        float nextGap = maleVO2MaxTable[i + 1][0] - maleVO2MaxTable[i][0];

                        fitnessAge = VO2MaxLavelAge + (nextGap / HUNDREDPERCENT) * perc;
                        return (int) fitnessAge;
                    }
                    else
                    {
                        if(Vo2MaxScore < maleVO2MaxTable[i][scopeLine])
                        {
                            for(int j=i+1; j<=parseFactor-1; j++)
                            {
                                // Example: male, age 20, score 34 misses row 3's range of 35.5 to
                                // 41 and matches row 4's range of 33.6 to 39. perc is about 92.6,
                                // so the result is 40 + 9.26, which gives 49.
                                if(Vo2MaxScore >= maleVO2MaxTable[j][scopeLine] && Vo2MaxScore <= maleVO2MaxTable[j][scopeLine+1])
                                {
                                    float gap = maleVO2MaxTable[j][scopeLine+1] - maleVO2MaxTable[j][scopeLine];
                                    float perc = HUNDREDPERCENT- (((float) Vo2MaxScore - maleVO2MaxTable[j][scopeLine])/gap) * HUNDREDPERCENT;
                                    float nextGap = maleVO2MaxTable[j + 1][0] - maleVO2MaxTable[j][0];


                                    fitnessAge = maleVO2MaxTable[j][0] + (nextGap / HUNDREDPERCENT) * perc;
                                    return (int) fitnessAge;

                                }
                            }
                            // off the table: the oldest age for a score below the oldest group, else the youngest
                            return (int) (Vo2MaxScore < maleVO2MaxTable[parseFactor-1][scopeLine] ? maleVO2MaxTable[parseFactor][0] : maleVO2MaxTable[1][0]);
                        }
                        else
                        {
                            for(int j=i-1; j>0; j--)
                            {
                                // Example: male, age 45, score 42 is above row 4's good threshold
                                // of 39. It misses row 3, whose range tops out at 41, and matches
                                // row 2's range of 36.5 to 42.5. perc is 100 - (5.5/6)*100, about
                                // 8.3, giving 20 + 0.83, which becomes 20.
                                if(Vo2MaxScore >= maleVO2MaxTable[j][scopeLine] && Vo2MaxScore <= maleVO2MaxTable[j][scopeLine+1])
                                {
                                    float gap = maleVO2MaxTable[j][scopeLine+1] - maleVO2MaxTable[j][scopeLine];
                                    float perc = HUNDREDPERCENT - (((float) Vo2MaxScore - maleVO2MaxTable[j][scopeLine])/gap) * HUNDREDPERCENT;
                                    float nextGap = maleVO2MaxTable[j + 1][0] - maleVO2MaxTable[j][0];


                                    fitnessAge = maleVO2MaxTable[j][0] + (nextGap / HUNDREDPERCENT) * perc;
                                    return (int) fitnessAge;

                                }
                            }
                            return (int) maleVO2MaxTable[1][0]; // above every younger group: the youngest age
                        }

                    }

                }
            }
        }

        // Reached only when the age falls in no row, because every branch inside a matched row
        // returns.
        return 0;
    }

}
