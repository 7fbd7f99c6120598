// Replacement for the XUpdate library (com.xuexiang.xupdate), written for this app's callers: the
// look of the prompt, handed to the prompter. The app's prompter reads nothing from it.
package com.xuexiang.xupdate.entity;

public class PromptEntity {
}
