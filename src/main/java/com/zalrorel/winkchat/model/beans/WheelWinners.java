package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class WheelWinners {
    public List<WheelWinner> winners;
}
