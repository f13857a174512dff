/*
 * Estimates walking distance from gender, height and step count, and calories from weight and
 * distance, through two static methods that share no state.
 */
package com.caldavan.fitness;

public class Step_Calories_Calulate {

    public static float DistanceFromStep(int gender, float height, int step)
    {
        float temp1;
        float coefficient = 0.0f;
        float distance = 0.0f;
        
        if(height > 0)
        {
            // Truncates height to two decimals, so 1.756 becomes 1.75.
            temp1 = (float)Math.floor(height*100);
            
            // A gender other than 0 or 1, or a non-positive height, leaves the coefficient at
            // zero, so the distance is zero.
            switch(gender)
            {
                case 0:
                    coefficient = ((temp1/100)* 0.413f);
                    break;
                case 1:
                    coefficient = ((temp1 / 100) * 0.415f);
                    break;
                default:
                    break;
            }
            
        } 
        if (step <= 0) {
            step = 0;
        }
             
        distance = (step * coefficient);
        
        return distance;
    }

    public static float CaloriesBurnedFromDistance(float weight_lb, float distance)
    {

        float temp = 0.53f*weight_lb*distance*0.000621371f;
        return temp;

    }

}
