<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- qtree-list-iter: qtreeVolList=<volume>:<vserver>, once for each volume that holds qtrees -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/qtree-info[qtree != '']">
<xsl:variable name="volume" select="volume"/><xsl:variable name="vserver" select="vserver"/>
<xsl:if test="not(preceding-sibling::qtree-info[qtree != '' and volume = $volume and vserver = $vserver])"><xsl:text>qtreeVolList=</xsl:text><xsl:value-of select="volume"/>:<xsl:value-of select="vserver"/></xsl:if>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
