/*
 * Stand-in for MagicIndicator's indicator type; this app supplies none.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

interface IPagerIndicator
