package com.valretro.app.bean;

import java.io.Serializable;

public class FeedbackTyps implements Serializable {
}
